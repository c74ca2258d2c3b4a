/*
 * All work passes through one JobIntentService queue, and onHandleWork dispatches on the intent's
 * action. It fetches campaigns and notifications, shows a pushed notification, logs deletes,
 * clicks and browses (opening the deep link on a click), or sends pending data when there is no
 * action. Any exception in a job is logged and reported through QG.logException instead of ending
 * the queue.
 */
package com.syleza.sdk;

import android.app.Application;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.support.annotation.NonNull;
import android.support.v4.app.JobIntentService;
import android.support.v4.app.NotificationCompat;

import com.syleza.sdk.network.Request;
import com.syleza.sdk.network.Response;
import com.syleza.sdk.startup.ContextInitializer;

import java.net.URLEncoder;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The SDK's background work: fetching in-app campaigns and notifications from the server,
 * showing notifications, and logging what the user does with them.
 */
public class NotificationJobIntentService extends JobIntentService {
    /** The one job id of this service's work queue (QGEmailActivity passes the same). */
    static final int WORK_ID = 281739;
    /** Set after an unlock has fetched, so later unlocks skip until another broadcast resets it. */
    static boolean skipNextJob = false;

    /**
     * The static enqueue helpers here and below all put their intent into the queue under WORK_ID.
     */
    public static void enqueueWork(Context context, Intent work) {
        enqueueWork(context, NotificationJobIntentService.class, WORK_ID, work);
    }

    static void enqueueIntent(Context context, Intent work) {
        enqueueWork(context, work);
    }

    static void enqueue(Context context, Intent work) {
        enqueueWork(context, work);
    }

    /** Work without an action: the profile and events logged so far are sent. */
    static void enqueueJob(Context context, int jobId) {
        // The bare intent has no action, so onHandleWork treats it as a flush.
        enqueueWork(context, NotificationJobIntentService.class, jobId, new Intent(context, NotificationJobIntentService.class));
    }

    @Override
    protected void onHandleWork(@NonNull Intent intent) {
        String action = intent.getAction();
        try {
            if (SdkConstants.FETCH_INAPP_ACTION.equals(action)) {
                fetch(false);
            } else if (SdkConstants.ACTION_FETCH_INAPP_AND_NOTIFICATIONS.equals(action)) {
                fetch(true);
            } else if ("aup".equals(action)) {
                // The flag is static, so it lasts only as long as the process. A restart lets the
                // next "aup" fetch again.
                if (!skipNextJob) {
                    fetch(true);
                    skipNextJob = true;
                }
            } else if ("pig".equals(action) || SdkConstants.ACTION_FIRST_EXIT_PUSH.equals(action)) {
                // The "message" extra holds the JSON text of a single notification. Without it,
                // nothing is shown.
                String message = intent.getStringExtra("message");
                if (message != null) {
                    showNotification(new JSONObject(message));
                }
            } else if ("notification_deleted".equals(action)) {
                // A missing id extra logs the event with notificationId 0.
                logNotificationEvent(action, intent.getIntExtra(SdkConstants.NOTIFICATION_ID, 0));
            } else if (SdkUtils.containsAny(action, "notification_clicked", "notification_browsed", "actionClicked")) {
                int id = intent.getIntExtra(SdkConstants.NOTIFICATION_ID, 0);
                QG qg = QG.getInstance(this);
                // Browsing records only the attribution notification. A click or action click also
                // records the clicked notification and opens the link.
                qg.setNotificationAndTime(SdkConstants.NOTIFICATION_KEY, id);
                if (!"notification_browsed".equals(action)) {
                    qg.setNotificationAndTime(SdkConstants.CLICKED_NOTIFICATION_KEY, id);
                    open(intent.getStringExtra(SdkConstants.DEEP_LINK));
                }
                logNotificationEvent(action, id);
            } else if (action == null) {
                QG.getInstance(this).flush();
            }
        } catch (Exception e) {
            SdkUtils.log(LogLevel.DEBUG, "NotificationJobIntentService", "Exception in %s : %s", action, e);
            // String.valueOf turns a missing action into the text "null", so the report always has
            // an action field.
            try {
                QG.getInstance(this).logException(new JSONObject().put("action", String.valueOf(action)).put("exception", e.toString()));
            } catch (JSONException ignored) {
                // nothing more to report
            }
        }
    }

    private void logNotificationEvent(String eventName, int notificationId) throws JSONException {
        QG.getInstance(this).logEvent(eventName, new JSONObject().put("notificationId", notificationId));
    }

    /** Opens the deep link, or the app when there is none; "notify:" links open nothing. */
    private void open(String deepLink) {
        Intent intent;
        if (deepLink == null) {
            // getLaunchIntentForPackage may return null. The null check below then starts nothing.
            intent = getPackageManager().getLaunchIntentForPackage(getPackageName());
        } else if ("notify".equals(Uri.parse(deepLink).getScheme())) {
            return;
        } else {
            intent = new Intent(Intent.ACTION_VIEW, Uri.parse(deepLink));
        }
        if (intent != null) {
            // NEW_TASK is needed because the activity is started from a service context rather
            // than an activity.
            startActivity(intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
        }
    }

    /**
     * Asks the server for this app's messages: "inApp" campaigns are stored for InAppManager, a
     * "firstExitPush" is kept for the first exit, and with notifications set, "notifications" are
     * stored and shown.
     */
    private void fetch(boolean notifications) throws Exception {
        // A "syleza.messages.url" system property replaces the endpoint. The userId is 0 until
        // refreshConfig has stored one.
        String url = System.getProperty("syleza.messages.url", "https://api.syleza.com/api/v1.0/messages")
                + "?appId=" + URLEncoder.encode(SdkUtils.getString(this, SdkConstants.APP_ID_KEY), "UTF-8")
                + "&userId=" + SdkUtils.getUserId(this);
        Response response = Request.get(url).sendBody();
        // On failure nothing stored is changed, and the job just ends.
        if (response.isError() || response.getStatusCode() != 200) {
            SdkUtils.log(LogLevel.DEBUG, "NotificationJobIntentService", "fetch failed : %s %s", response.getStatusCode(), response.getMessage());
            return;
        }
        JSONObject messages = new JSONObject(response.getMessage());
        JSONArray inApp = messages.optJSONArray("inApp");
        InAppManager inAppManager = InAppManager.getInstance((Application) getApplicationContext());
        // In-app campaigns and the first-exit push are stored even when notifications is false.
        // Only the showing of notifications depends on that flag.
        for (int i = 0; inApp != null && i < inApp.length(); i++) {
            inAppManager.storeCampaign(inApp.getJSONObject(i));
        }
        JSONObject firstExitPush = messages.optJSONObject("firstExitPush");
        if (firstExitPush != null) {
            SdkUtils.save(SdkConstants.FIRST_EXIT_PUSH_KEY, firstExitPush.toString(), this);
        }
        JSONArray list = messages.optJSONArray("notifications");
        for (int i = 0; notifications && list != null && i < list.length(); i++) {
            showNotification(list.getJSONObject(i));
        }
    }

    /**
     * A notification ("notificationId", "rno", "title", "message", "deepLink", "expiry") is shown
     * once per (notificationId, rno) and kept in NotificationStorage; a "dripPush" one is
     * remembered so that the events it brings are marked.
     */
    private void showNotification(JSONObject notification) throws JSONException {
        int id = notification.getInt("notificationId");
        int rno = notification.optInt("rno");
        // The dedupe key is the pair, so the same id with a new rno is shown again. Because
        // notify() also uses the id, it replaces the earlier one on screen.
        if (NotificationStorage.hasNotificationTuple(this, id, rno)) {
            return;
        }
        NotificationStorage.storeNotificationTuple(this, id, rno);
        NotificationStorage.storeNotification(this, notification);
        if (notification.optBoolean("dripPush")) {
            SdkUtils.putLong(SdkConstants.DRIP_PUSH_KEY, id, this);
        }
        Intent click = new Intent(this, NotificationIntentProcessor.class).setAction("notification_clicked")
                .putExtra(SdkConstants.NOTIFICATION_ID, id);
        if (notification.has("deepLink")) {
            click.putExtra(SdkConstants.DEEP_LINK, notification.getString("deepLink"));
        }
        Intent delete = new Intent(this, NotificationIntentProcessor.class).setAction("notification_deleted")
                .putExtra(SdkConstants.NOTIFICATION_ID, id);
        // UPDATE_CURRENT replaces the extras, such as the deep link, of an existing PendingIntent
        // with the same request code.
        int flags = PendingIntent.FLAG_UPDATE_CURRENT;
        // The click and delete PendingIntents use request codes id and -id-1, so a non-negative id
        // never makes them equal. For example, id 5 gives 5 and -6, and id 0 gives 0 and -1.
        NotificationCompat.Builder builder = new NotificationCompat.Builder(this, ContextInitializer.CHANNEL_ID)
                .setSmallIcon(getApplicationInfo().icon)
                .setContentTitle(notification.optString("title"))
                .setContentText(notification.optString("message"))
                .setAutoCancel(true)
                .setContentIntent(PendingIntent.getBroadcast(this, id, click, flags))
                .setDeleteIntent(PendingIntent.getBroadcast(this, -id - 1, delete, flags));
        ContextInitializer.initialize(this);
        ((NotificationManager) getSystemService(NOTIFICATION_SERVICE)).notify(id, builder.build());
    }
}
