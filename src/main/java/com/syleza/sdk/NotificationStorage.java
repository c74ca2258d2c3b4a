/*
 * Stores notification records as JSON text in a private SharedPreferences file named by a fixed
 * prefix plus the package name. One array holds notifications, capped by a stored limit and pruned
 * of expired entries. A second array holds (notificationId, rno) pairs, capped at the newest 10,
 * for repeat checks. Each write reads the whole array text, rebuilds the array and writes it back
 * with apply.
 */
package com.syleza.sdk;

import android.content.Context;
import android.content.SharedPreferences;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Date;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class NotificationStorage {
    /**
     * Formats in the device's default time zone, with no zone suffix.
     */
    private static final DateFormat timestampFormat = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss");

    /**
     * Returns an empty array when nothing is stored and null when the stored text fails to parse.
     */
    static JSONArray loadNotificationArray(Context context){

        SharedPreferences prefs = context.getSharedPreferences("com.syleza.sdk.settings" + context.getPackageName(), Context.MODE_PRIVATE);

        String notificationStorageJson = prefs.getString("notificationStringArray", "[]");
        try {
            return new JSONArray(notificationStorageJson);
        } catch (JSONException ex) {
            SdkUtils.log(LogLevel.DEBUG, "NotificationStorage", "Error in loading notificationStorageJson in to array: %s", ex);
        }
        return null;
    }

    /**
     * Keeps only entries whose "expiry" is strictly greater than currentTime, so expiry 100 at
     * time 100 is dropped. Entries that are not objects or that lack "expiry" are logged and
     * dropped.
     */
    static JSONArray filterExpired(JSONArray arr, Long currentTime){
        JSONArray newArray = new JSONArray();
        for(int index = 0; index < arr.length(); index++){
            try {
                JSONObject jsonObject = arr.getJSONObject(index);
                if(jsonObject.getLong("expiry") > currentTime){
                    newArray.put(jsonObject);
                }
            }
            catch (JSONException ex){
                SdkUtils.log(LogLevel.DEBUG, "NotificationStorage", "Error in loading notificationStorageJson in to array: %s", ex);
            }

        }
       return newArray;
    }


    /**
     * Appends the pair and keeps the newest 10. With 10 stored, the array grows to 11, start is 1,
     * and indices 1 to 10 are copied, dropping the oldest. If the stored text fails to parse,
     * nothing is written.
     */
    static void storeNotificationTuple(Context context, long notificationId, int rno){
        JSONArray notificationTupleArray = null;

        SharedPreferences.Editor editor;
        SharedPreferences prefs = context.getSharedPreferences("com.syleza.sdk.settings" + context.getPackageName(), Context.MODE_PRIVATE);
        editor = prefs.edit();

        String notificationTupleJson = prefs.getString("notificationTupleArray", "[]");
        try {
            JSONObject tupleObject = new JSONObject();
            tupleObject.put(SdkConstants.NOTIFICATION_ID_KEY, notificationId);
            tupleObject.put("rno", rno);
            notificationTupleArray = new JSONArray(notificationTupleJson);
            if (notificationTupleArray.length() < 10) {
                notificationTupleArray.put(tupleObject);
            } else {
               JSONArray latestNTupleArray = new JSONArray();
                notificationTupleArray.put(tupleObject);
               int start = notificationTupleArray.length() - 10;
                for (int i = start; i < notificationTupleArray.length(); i++) {
                    latestNTupleArray.put(i - start, notificationTupleArray.opt(i)) ;
                }
                notificationTupleArray = new JSONArray(latestNTupleArray.toString());
            }

        } catch (JSONException ex) {
            SdkUtils.log(LogLevel.DEBUG, "NotificationStorage", "Error in loading notification tuple string in to array: %s", ex);
        }
        if(notificationTupleArray != null) {
            editor.putString("notificationTupleArray", notificationTupleArray.toString());
        }
        editor.apply();
        if (notificationTupleArray != null) {
            SdkUtils.log(LogLevel.DEBUG, "NotificationStorage", "Number of stored notification tuples: %s", notificationTupleArray.length());
        }

    }

    /**
     * Stamps the notification, then appends it. Below the limit, expired entries are dropped
     * first. At or above it, entries are trimmed to the newest maxNotificationNumber with no
     * expiry check: with a limit of 20 and 20 stored, the array grows to 21 and indices 1 to 20
     * are kept.
     */
    static void storeNotification(Context context, JSONObject notification){

        if(notification!=null) {
            try {
                // Add a timestamp to the new notification
                notification.put("qgTimestamp", timestampFormat.format(new Date()));
            } catch (JSONException ex) {
                SdkUtils.log(LogLevel.DEBUG, "NotificationStorage", "Exception is: %s", ex);
            }
        }

        JSONArray notificationStorageJsonArray = null;

        SharedPreferences.Editor editor;
        SharedPreferences prefs = context.getSharedPreferences("com.syleza.sdk.settings" + context.getPackageName(), Context.MODE_PRIVATE);
        editor = prefs.edit();

        String notificationStorageJson = prefs.getString("notificationStringArray", "[]");
        long maxNotificationNumber = prefs.getLong(SdkConstants.N_STORAGE_LIMIT, SdkConstants.DEFAULT_N_STORAGE_LIMIT);
        try {
            notificationStorageJsonArray = new JSONArray(notificationStorageJson);

            if (notificationStorageJsonArray.length() < maxNotificationNumber) {
                // delete the expired notifications before storing the new notification
                notificationStorageJsonArray = filterExpired(notificationStorageJsonArray, SdkUtils.currentTime()) ;
                notificationStorageJsonArray.put(notification);

            }
            else {
                    JSONArray array = new JSONArray();

                    notificationStorageJsonArray.put(notification);
                    int start = notificationStorageJsonArray.length() - (int) maxNotificationNumber;
                    for (int i = start; i < notificationStorageJsonArray.length(); i++) {
                        array.put(i - start, notificationStorageJsonArray.opt(i));
                    }

                    notificationStorageJsonArray = new JSONArray(array.toString());

                }
        } catch (JSONException ex) {
            SdkUtils.log(LogLevel.DEBUG, "NotificationStorage", "Error in loading notificationStorageJson in to array: %s", ex);
        }
        if (notificationStorageJsonArray != null) {
            editor.putString("notificationStringArray", notificationStorageJsonArray.toString());
        }
        editor.apply();

        SdkUtils.log(LogLevel.DEBUG, "NotificationStorage", "Stored Notifications");
        if (notificationStorageJsonArray != null) {
            SdkUtils.log(LogLevel.DEBUG, "NotificationStorage", "Number of stored notifications: %s", notificationStorageJsonArray.length());
            SdkUtils.log(LogLevel.DEBUG, "NotificationStorage", "Notifications: " + notificationStorageJsonArray.toString());
        }
        SdkUtils.log(LogLevel.DEBUG, "NotificationStorage", "Current time: %s" + SdkUtils.currentTime());

    }

    /**
     * Returns the raw stored text, or "[]" when nothing is stored.
     */
    static String loadNotificationString(Context context){
        SharedPreferences prefs = context.getSharedPreferences("com.syleza.sdk.settings" + context.getPackageName(), Context.MODE_PRIVATE);
        return prefs.getString("notificationStringArray", "[]");
    }

    /**
     * True only when an entry has both the same id and the same rno. Any read or parse error is
     * logged and counts as not found.
     */
    static boolean hasNotificationTuple(Context context, long notificationId, int rno){
        try {
            String notificationTupleJson = SdkUtils.getStringOrDefault(context, "notificationTupleArray", "[]");

            JSONArray notificationTupleArray = new JSONArray(notificationTupleJson);

            for (int i = 0; i < notificationTupleArray.length(); i++) {
                JSONObject tupleObject = notificationTupleArray.getJSONObject(i);
                if (notificationId == tupleObject.getLong(SdkConstants.NOTIFICATION_ID_KEY) && rno == tupleObject.getInt("rno")) {
                    return true;
                }
            }
        }
        catch (Exception ex){
            SdkUtils.log(LogLevel.DEBUG, "NotificationStorage", "Error in loading notificationTuple in to array: %s", ex);
        }
        return false;

    }



    /**
     * Resets only the notification array; the tuple array is kept, so hasNotificationTuple still
     * sees earlier pairs.
     */
    static void clearNotifications(Context context){
        SharedPreferences.Editor  editor;
        SharedPreferences prefs = context.getSharedPreferences("com.syleza.sdk.settings" + context.getPackageName(), Context.MODE_PRIVATE);
        editor = prefs.edit();
        editor.putString("notificationStringArray",  "[]");
        editor.apply();


    }

}
