package com.syleza.sdk;

import android.app.Activity;
import android.app.Application;
import android.app.job.JobInfo;
import android.app.job.JobScheduler;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.webkit.WebView;

import com.syleza.sdk.network.Request;
import com.syleza.sdk.network.Response;
import com.syleza.sdk.startup.ContextInitializer;

import java.util.Iterator;
import java.util.concurrent.TimeUnit;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Process-wide singleton that buffers profile fields, user details and events in memory, saves
 * them to preferences on onStop, and sends them in batches from a scheduled runnable.
 */
public class QG {
    private static String LOG_TAG = "QG";
    private static QG qg;
    private final Context context;
    private JSONObject dataPoint;
    private JSONObject cachedProfile;
    private JSONObject cachedUserDetails;
    private JSONArray cachedEvents;
    private boolean requestInFlight;
    private String packageName;
    private static InAppManager inApp;
    static String appId;
    static String senderId;
    private static Long userId;
    static boolean trackLocn = true;
    static boolean showDripPush = false;
    private long errCount = 0;

    private QG(Context context) {
        this.context = context;
        packageName = context.getPackageName();
        cachedEvents = new JSONArray();
        cachedProfile = new JSONObject();
        cachedUserDetails = new JSONObject();
        requestInFlight = false;
        dataPoint = new JSONObject();
        trackLocn = true;
        ContextInitializer.initialize(context);
        cacheBatchedDataFromPrefs(context);
        // SdkUtils.scheduledFuture is static, so the batch sender is scheduled once per process
        // however many instances are built: first run after 5 seconds, then every 15 seconds.
        if( SdkUtils.scheduledFuture == null ) {
            SdkUtils.log(LogLevel.DEBUG, LOG_TAG, "Inside QG : scheduledFuture is null");
            SdkUtils.scheduledFuture = SdkUtils.getScheduler().scheduleAtFixedRate(batchedDataLogger, 5, 15, TimeUnit.SECONDS);
        }
    }

    /**
     * Base function that initializes the QG sdk
     * @param context Context
     * @param appId App Id
     * @param senderId Sender ID
     */
    private static void baseInitializeSdk(Context context, String appId, String senderId) {

        // Each step here catches its own exception and only logs it, so a failed in-app fetch or
        // AIQP start does not stop the rest of initialization.
        try {
            Intent inAppIntent = new Intent(context, NotificationJobIntentService.class);
            inAppIntent.setAction(SdkConstants.FETCH_INAPP_ACTION);
            NotificationJobIntentService.enqueueIntent(context, inAppIntent);
        } catch (Exception e){
            SdkUtils.log(LogLevel.DEBUG, LOG_TAG, "Exception in starting intent for fetching inapp : %s", e);
        }
        try{
            AIQP.initialize(context.getApplicationContext());
        } catch (Exception e) {
            SdkUtils.log(LogLevel.DEBUG, LOG_TAG, "Exception in initializing sdk : %s", e);
        }
        // An existing instance is kept, but appId and senderId are still overwritten by every
        // call.
        if(qg == null) {
            SdkUtils.log(LogLevel.DEBUG, LOG_TAG, "Inside initializeSdk : qg object is null creating new object");
            qg = new QG(context);
        } else {
            SdkUtils.log(LogLevel.DEBUG, LOG_TAG, "Inside initializeSdk : qg object is not null");
        }
        QG.appId = appId;
        QG.senderId = senderId;
        // These are saved so that initialize(boolean) can reload them from preferences when
        // getInstance builds the instance later.
        SdkUtils.putString(SdkConstants.APP_ID_KEY, appId, context);
        SdkUtils.putString("senderId", senderId, context);
        // Both windows are reset to their defaults on every initializeSdk call, so custom windows
        // only last if they are set after it.
        qg.setAttributionWindow(SdkConstants.DEFAULT_ATTRIBUTION_WINDOW);
        qg.setClickAttributionWindow(SdkConstants.DEFAULT_CLICK_ATTRIBUTION_WINDOW);
        // Passing false skips the once-per-86400 throttle, so every initializeSdk call refreshes
        // the config.
        qg.initialize(false);

        // app_launched and the device data are sent from a pool thread after a one-second sleep.
        // If that thread is interrupted, neither is sent.
        new AsyncTask<Object, Object, Object>() {
            @Override
            protected Object doInBackground(Object... params) {
                try{
                    Thread.sleep(1000);
                    qg.onStart(true, false);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                } return null; }
        }.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }

    /**
     * Loads the cached profile, events, user details and error count from the preferences
     * into memory, so that data written before the app was killed is not lost
     * @param context context
     */
    private synchronized void cacheBatchedDataFromPrefs(Context context) {
        // These defaults make a first run parse to empty containers.
        String profile = SdkUtils.getString(context, SdkConstants.PROFILE_PREFS_KEY, "{}");
        String events = SdkUtils.getString(context, SdkConstants.EVENTS_PREFS_KEY, "[]");
        String userDetails = SdkUtils.getString(context, SdkConstants.USER_DETAILS_PREFS_KEY, "{}");
        errCount = SdkUtils.getLong(context, SdkConstants.ERROR_COUNT_KEY, 0);
        // The three fields are parsed in order. If one string is invalid JSON, the fields before
        // it hold the new values and the rest keep their previous ones.
        try {
            cachedProfile = new JSONObject(profile);
            cachedEvents = new JSONArray(events);
            cachedUserDetails = new JSONObject(userDetails);
        } catch (JSONException e) {
            SdkUtils.log(LogLevel.DEBUG, LOG_TAG, "JSONException in caching data from preferences");
        }
    }

    private void clearCachedData() {
        cachedEvents = new JSONArray();
        cachedUserDetails = new JSONObject();
        cachedProfile = new JSONObject();
        SdkUtils.log(LogLevel.DEBUG, LOG_TAG, "cached data cleared");
    }

    private JSONObject createDataPoint() {
        JSONObject data = new JSONObject();

        // With nothing cached this returns an empty object, which batchedDataLogger treats as
        // nothing to send.
        if (cachedProfile.length() != 0 || cachedUserDetails.length() != 0 || cachedEvents.length() != 0) {
            try {
                data.put(SdkConstants.USER_ID_KEY, userId);
                data.put(SdkConstants.PLATFORM_KEY, "android");
                data.put(SdkConstants.PROFILE_KEY, cachedProfile);
                data.put(SdkConstants.USER_DETAILS_KEY, cachedUserDetails);
                data.put(SdkConstants.EVENTS_KEY, cachedEvents);
                // The cache is cleared only after every put has succeeded. On a JSONException it
                // is kept.
                clearCachedData();
            } catch (JSONException e) {
                SdkUtils.log(LogLevel.DEBUG, LOG_TAG, "JSONException in logging data point");
            }
            SdkUtils.log(LogLevel.DEBUG, LOG_TAG, "length of json object : %s", data.length());
        } return data;
    }

    /**
     * Builds the dataPoint, the object holding all the data to be sent to the server.
     * If dataPoint is empty it is created from the cached data; otherwise the cachedEvents,
     * cachedProfile and cachedUserDetails are merged into it and the cached objects are cleared
     */
    private void createOrMergeDataPoint() {
        // A non-empty dataPoint is a batch the server has not accepted yet; it is cleared only on
        // a 200–499 response. New data is added to it, so nothing is lost between retries.
        if (dataPoint.length() == 0) {
            dataPoint = createDataPoint();
        } else {
            JSONObject data = new JSONObject();
            if (cachedProfile.length() != 0 || cachedUserDetails.length() != 0 || cachedEvents.length() != 0) {
                try {
                    JSONObject userDetails = dataPoint.optJSONObject(SdkConstants.USER_DETAILS_KEY);
                    JSONArray events = dataPoint.optJSONArray(SdkConstants.EVENTS_KEY);
                    JSONObject profile = dataPoint.optJSONObject(SdkConstants.PROFILE_KEY);
                    if (userDetails == null) {
                        userDetails = new JSONObject();
                    }
                    if (events == null) {
                        events = new JSONArray();
                    }
                    if (profile == null) {
                        profile = new JSONObject();
                    }
                    // Events are appended. Cached profile and user-detail keys overwrite older
                    // values with the same key. userId is the value at merge time.
                    for (int i = 0; i < cachedEvents.length(); i++) {
                        events.put(cachedEvents.opt(i));
                    }
                    Iterator<String> iterator = cachedProfile.keys();
                    while (iterator.hasNext()) {
                        String key = iterator.next();
                        profile.put(key, cachedProfile.opt(key));
                    }
                    Iterator<String> userDetailsIterator = cachedUserDetails.keys();
                    while (userDetailsIterator.hasNext()) {
                        String key = userDetailsIterator.next();
                        userDetails.put(key, cachedUserDetails.opt(key));
                    }
                    data.put(SdkConstants.USER_ID_KEY, userId);
                    data.put(SdkConstants.PLATFORM_KEY, "android");
                    data.put(SdkConstants.PROFILE_KEY, profile);
                    data.put(SdkConstants.USER_DETAILS_KEY, userDetails);
                    data.put(SdkConstants.EVENTS_KEY, events);
                } catch (JSONException e) {
                    SdkUtils.log(LogLevel.DEBUG, LOG_TAG, "JSONException in merging data point");
                }
                // dataPoint is replaced and the cache cleared only if the rebuilt object has at
                // least one key.
                if (data.length() != 0) {
                    dataPoint = data;
                    clearCachedData();
                }
                SdkUtils.log(LogLevel.DEBUG, LOG_TAG, "length of data point after merging : %s", dataPoint.length());
            }
        }
    }

    /**
     * Preferences are reset to the same defaults that cacheBatchedDataFromPrefs reads, so a
     * restart loads empty containers.
     */
    private void deleteDataPointAndPreferences(Context context) {
        dataPoint = new JSONObject();
        SdkUtils.putString(SdkConstants.PROFILE_PREFS_KEY, "{}", context);
        SdkUtils.putString(SdkConstants.EVENTS_PREFS_KEY, "[]", context);
        SdkUtils.putString(SdkConstants.USER_DETAILS_PREFS_KEY, "{}", context);
        SdkUtils.putLong(SdkConstants.ERROR_COUNT_KEY, 0, context);
        SdkUtils.log(LogLevel.DEBUG, LOG_TAG, "dataPoint and shared preferences cleared");
    }

    private Long getClickedNotificationId() {
        return getNotificationId(SdkConstants.CLICKED_NOTIFICATION_KEY, SdkConstants.CLICK_ATTRIBUTION_WINDOW_KEY,
                SdkConstants.DEFAULT_CLICK_ATTRIBUTION_WINDOW);
    }

    public static QG getInstance(Context context) {
        return getInstance(context, true);
    }

    protected static QG getInstance(Context context, boolean updateConfig) {
        Context applicationContext = context.getApplicationContext();
        if (qg == null) {
            qg = new QG(applicationContext);
            qg.initialize(updateConfig);
        }
        return qg;
    }

    private Long getNotificationId() {
        return getNotificationId(SdkConstants.NOTIFICATION_KEY, SdkConstants.ATTRIBUTION_WINDOW_KEY,
                SdkConstants.DEFAULT_ATTRIBUTION_WINDOW);
    }

    /**
     * The stored value is the {"id","time"} JSON written by setNotificationAndTime. The id is
     * returned only while now − time is below the window. For example, with time 1000 and window
     * 3600, now 4599 gives the id and now 4600 gives null. A missing time counts as 0. An empty or
     * malformed value gives null.
     */
    private Long getNotificationId(String key, String attributionWindowKey, long defaultWindow) {
        Long id = null;
        String notification = SdkUtils.getPreferences(context).getString(key, "");
        if (!notification.equals("")) {
            try {
                Long attributionWindow = SdkUtils.getPreferences(context).getLong(attributionWindowKey, defaultWindow);
                JSONObject jsonObject = new JSONObject(notification);
                Long timestamp = jsonObject.optLong("time", 0L);
                if (SdkUtils.now() - timestamp < attributionWindow) {
                    id = jsonObject.optLong("id");
                }
            } catch (JSONException e) {
                SdkUtils.log(LogLevel.DEBUG, LOG_TAG,
                        "JSONException in getting the notification id from preferences");
            }
        } return id;
    }

    /**
     * Forwards the resume of an activity to the in-app manager
     * @param activity activity
     */
    public static void inAppOnActivityResumed(Activity activity) {
        if (inApp == null)
            inAppOnActivityStarted(activity);
        inApp.onActivityResumed(activity);
    }

    /**
     * Forwards the start of an activity to the in-app manager, creating it if needed
     * @param activity activity
     */
    public static void inAppOnActivityStarted(Activity activity) {
        // The manager is created on first use from the activity's Application.
        if (inApp == null)
            initializeInApp(activity.getApplication());
        inApp.onActivityStarted(activity);
    }

    /**
     * This function gets executed automatically by the sdk
     * @param appId App Id
     * @param senderId Sender ID
     */
    private void initialize(String appId, String senderId) {
        QG.senderId = senderId;
        // userId is read from SdkUtils again on every initialize, not kept from an earlier call.
        QG.userId = SdkUtils.getUserId(context);
        QG.appId = appId;
        SdkUtils.log(LogLevel.SETTINGS, SdkConstants.SETTINGS_TAG,
                "%s: %s\n %s: %s\n %s: %s\n", SdkConstants.APP_ID_KEY, QG.appId, SdkConstants.USER_ID_KEY, QG.userId,
                "senderId", QG.senderId);
    }

    /**
     * loads appId and sender Id from the shared preferences and initializes with them
     * @param updateConfig throttle
     */
    private void initialize(boolean updateConfig) {
        String appId = SdkUtils.getPreferences(context).getString(SdkConstants.APP_ID_KEY, "");
        String senderId = SdkUtils.getPreferences(context).getString("senderId", "");
        // Empty values mean initializeSdk has never saved them, and nothing is set.
        if (senderId.equals("") ||  appId.equals("")) {
            SdkUtils.log(LogLevel.DEVELOPER_ERRORS, SdkConstants.DEVELOPER_ERRORS_TAG,
                    "Please call initializeSdk function in onCreate() method");
        }
        else {
            initialize(appId, senderId);
            // With updateConfig, the refresh is skipped if the last one was less than 86400
            // SdkUtils.now() units ago (one day when now() counts seconds).
            if (updateConfig) {
                Long lastFetchTime = SdkUtils.getPreferences(context).getLong(SdkConstants.USER_ID_FETCH_TIME_KEY, 0L);
                if (SdkUtils.now() - lastFetchTime < 86400L) {
                    return;
                }
            }
            SdkUtils.refreshConfig(context);
            SdkUtils.putLong(SdkConstants.USER_ID_FETCH_TIME_KEY, SdkUtils.now(), context);
        }
    }

    /**
     * Initializes the in-app manager if it is not yet created
     * @param application Application
     */
    public static void initializeInApp(Application application) {
        if (inApp == null) {
            inApp = InAppManager.getInstance(application);
        }
    }

    /**
     *
     * @param application Application
     * @param appId Developer Id
     */
    public static void initializeSdk(Application application, String appId) {
        initializeSdk(application, appId, "FCM_SENDER_ID_PLACEHOLDER");
        if (inApp == null) {
            inApp = InAppManager.getInstance(application);
        }
    }

    /**
     * @param application Application
     * @param appId App Id
     * @param senderId Sender ID
     */
    public static void initializeSdk(Application application, String appId, String senderId) {
        // Only the Application overloads create the in-app manager. The Context overloads leave it
        // to initializeInApp or inAppOnActivityStarted.
        baseInitializeSdk(application.getApplicationContext(), appId, senderId);
        if (inApp == null) {
            inApp = InAppManager.getInstance(application);
        }
    }

    /**
     * @param context Context
     * @param appId App Id
     */
    public static void initializeSdk(Context context, String appId) {
        initializeSdk(context,appId,"FCM_SENDER_ID_PLACEHOLDER");
    }

    /**
     *
     * @param context Context
     * @param appId Developer ID
     * @param senderId Sender ID
     */
    public static void initializeSdk(Context context, String appId, String senderId) {
        baseInitializeSdk(context, appId, senderId);
    }

    /**
     * validates the parameter values
     * @param input Json Object
     * @return true or false
     * @throws JSONException exc
     */
    private static boolean isJsonValidated(JSONObject input) throws JSONException {
        // One invalid value rejects the whole parameters object, and so the event. An empty object
        // passes.
        Iterator<String> iterator = input.keys();
        while (iterator.hasNext()) {
            String key = iterator.next();
            Object value = input.get(key);
            if( !SdkUtils.isValidJsonValue(value) ) {
                SdkUtils.log(LogLevel.DEVELOPER_ERRORS, SdkConstants.DEVELOPER_ERRORS_TAG,
                        "Parameter values must be instance of String, Number or Boolean");
                return false;
            }
        }
        return true;
    }

    public static boolean isQGMessage(String message) {
        boolean result = false;
        try {
            JSONObject object = new JSONObject(message);
            // True only for valid JSON whose "source" equals QG in any letter case. Any other
            // string gives false.
            if (object.optString("source").equalsIgnoreCase("QG")) {
                result = true;
            }
        } catch (JSONException e) {
            // pass
        } return result;
    }

    private boolean isValidEventName(String eventName) {
        boolean result = false;
        // null, a name containing '.', and a name longer than 64 characters are rejected. 64
        // characters passes and 65 fails. An empty name passes.
        if (eventName != null) {
            if (eventName.contains(".")) {
                SdkUtils.log(LogLevel.DEVELOPER_ERRORS, SdkConstants.DEVELOPER_ERRORS_TAG,
                        "eventName should not contain \".\" ");
            } else if (eventName.length() > 64) {
                SdkUtils.log(LogLevel.DEVELOPER_ERRORS, SdkConstants.DEVELOPER_ERRORS_TAG,
                        "eventName should be maximum of 64 characters");
            } else {
                result = true;
            }
        } return result;
    }

    public static void logFcmId(Context context) {
        SdkUtils.sendDeviceData(context);
    }

    /**
     * this function gets used to send the datapoint to the server
     * @param dataPoint dataPoint
     */
    private void sendJsonToServer(JSONObject dataPoint) {
        Request.ResponseListener listener = new Request.ResponseListener() {
            @Override
            public void onResponse(Response response) {
                int statusCode = response.getStatusCode();
                // errCount counts error responses whether or not the batch is dropped.
                if (response.isError()) {
                    errCount++;
                }
                // Any status from 200 to 499 drops the batch, so 4xx responses are not retried.
                // Other statuses keep dataPoint, to be merged and re-sent on the next run.
                // requestInFlight is cleared in every case, which lets batchedDataLogger run
                // again.
                if (statusCode > 199 && statusCode < 500) {
                    QG.this.dataPoint = new JSONObject();
                    deleteDataPointAndPreferences(context);
                } QG.this.requestInFlight = false;
            }
        };
        Request requestObject = Request.post(SdkUtils.getBaseUrl(), dataPoint)
                .addHeader("Content-Type", "application/json")
                .addHeader("appSecret", SdkUtils.getAppSecret(appId))
                .addHeader("Package-Name", qg.packageName)
                .setListener(listener);
        new SendTask().executeOnExecutor(SdkUtils.getExecutor(), requestObject);
    }

    private <E> void set(String key, E value) {
        if( SdkConstants.RESERVED_KEY.equals(key) ) {
            SdkUtils.log(LogLevel.DEVELOPER_ERRORS, SdkConstants.DEVELOPER_ERRORS_TAG,
                    "Keys cannot be %s", SdkConstants.RESERVED_KEY);
        } else if(SdkUtils.isValidValue(value)) {
            logProfile(key, value);
        }
    }

    public static void setInAppCurrActivity(Activity activity) {
        inApp.onActivityVisible(activity);
    }

    private void startJobSchedulerIfNeeded() {
        // interval is in hours, and 0 means no periodic job.
        long interval = SdkUtils.getLong(context, "interval", 0);
        if (interval == 0) {
            return;
        }
        SdkUtils.log(LogLevel.DEBUG, LOG_TAG, "Build.VERSION.SDK_INT: %s", Build.VERSION.SDK_INT);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            JobScheduler jobScheduler = (JobScheduler) context.getSystemService(Context.JOB_SCHEDULER_SERVICE);
            SdkUtils.log(LogLevel.DEBUG, LOG_TAG, "Number of scheduled jobs: %s",
                    jobScheduler.getAllPendingJobs().size());
            // If a job with JOB_ID is already pending it is left alone, so a changed interval
            // takes effect only once that job is gone.
            for (JobInfo jobInfo : jobScheduler.getAllPendingJobs()) {
                if (jobInfo.getId() == SdkConstants.JOB_ID) {
                    return;
                }
            }
            ComponentName component = new ComponentName(context, JobSchedulerService.class);
            JobInfo.Builder jobInfo = new JobInfo.Builder(SdkConstants.JOB_ID, component);
            jobInfo.setRequiredNetworkType(JobInfo.NETWORK_TYPE_ANY);
            // Hours to milliseconds. For example, interval 6 gives 6 × 3,600,000 = 21,600,000 ms.
            jobInfo.setPeriodic(interval * 60 * 60 * 1000);
            jobScheduler.schedule(jobInfo.build());
            SdkUtils.log(LogLevel.DEBUG, LOG_TAG, "scheduled the job to send an event to the server");
        }
    }

    /**
     * writes the cached profile, events, user details and error count into the preferences
     * @param context context
     */
    private synchronized void writeBatchedDataToPrefs(Context context) {
        // synchronized together with cacheBatchedDataFromPrefs, which reads these same keys back
        // when the instance is built.
        SdkUtils.putString(SdkConstants.PROFILE_PREFS_KEY, cachedProfile.toString(), context);
        SdkUtils.putString(SdkConstants.EVENTS_PREFS_KEY, cachedEvents.toString(), context);
        SdkUtils.putString(SdkConstants.USER_DETAILS_PREFS_KEY, cachedUserDetails.toString(), context);
        SdkUtils.putLong(SdkConstants.ERROR_COUNT_KEY, errCount, context);
    }

    public void addJavaScriptInterface(WebView webView) {
        // Page scripts reach the bridge under the name aiqMobileSdk.
        webView.addJavascriptInterface(new JsBridge(context), "aiqMobileSdk");
    }

    /**
     * Clears the stored notifications from the sdk.
     */
    public void deleteStoredNotifications() {
        NotificationStorage.clearNotifications(context);
    }

    /**
     * clears the stored GA tracker id
     */
    public void disableGATracking() {
        SdkUtils.putString(SdkConstants.TRACKER_ID_KEY, "", context);
    }

    public void disableLocationTracking() {
        QG.trackLocn = false;
    }

    public void enableGATrackingWithGAID(String gaId) {
        SdkUtils.putString(SdkConstants.TRACKER_ID_KEY, gaId, context);
    }

    public void enablePushBooster() {
        startJobSchedulerIfNeeded();
    }

    /**
     * sends the cached or saved datapoint to the server
     */
    public void flush() {
        // Runs the same guarded runnable, so nothing is sent while a request is pending or the
        // device id is null.
        batchedDataLogger.run();
    }

    public void getRecommendationForModelUserToProduct(Completion completion) {
        String uri = Uri.parse(System.getProperty("syleza.recommendations.url", "https://recommendations.example") + "/w/aq_" + appId + "/r").buildUpon()
                .appendQueryParameter("client", "AIQUA")
                .appendQueryParameter("xst", "app_notification")
                .appendQueryParameter("skey", "DEV")
                .appendQueryParameter("crid", "aiqua_notification")
                .appendQueryParameter("cid", appId)
                .appendQueryParameter("uid", String.valueOf(userId))
                .toString();
        new RecommendationTask(completion).execute(uri);
    }

    public String getStoredNotificationString() {
        return NotificationStorage.loadNotificationString(context);
    }

    public JSONArray getStoredNotifications() {
        return NotificationStorage.loadNotificationArray(context);
    }

    /**
     * gets the tracker id from the preferences
     * @return tracker ID
     */
    public String getTrackerId() {
        return SdkUtils.getString(context, SdkConstants.TRACKER_ID_KEY, "");
    }

    public void hideInApp(Activity activity) {
        inApp.hideInActivity(activity);
    }

    public void logEvent(String eventName) {
        logEvent(eventName, null, null, null);
    }

    public void logEvent(String eventName, Double vts) {
        logEvent(eventName, null, vts, null);
    }

    public void logEvent(String eventName, Double vts, String vtsCurrency) {
        logEvent(eventName, null, vts, vtsCurrency);
    }

    public void logEvent(String eventName, JSONObject parameters) {
        logEvent(eventName, parameters, null, null);
    }

    public void logEvent(String eventName, JSONObject parameters, Double vts) {
        logEvent(eventName, parameters, vts, null);
    }

    /**
     * Logs an event with optional parameters, value and currency
     * @param eventName Event Name
     * @param parameters parameters
     * @param vts vts
     * @param vtsCurrency vts currency, only kept when it has 3 letters
     */
    public void logEvent(String eventName, JSONObject parameters, Double vts, String vtsCurrency) {
        try {
            if (parameters != null && !isJsonValidated(parameters)) {
                // pass
            } else if (!isValidEventName(eventName)) {
                // pass
            } else {
                if ("notification_clicked".equalsIgnoreCase(eventName)) {
                    // A click resets the drip-push flag.
                    showDripPush = false;
                } JSONObject event = new JSONObject();
                event.put("eventName", eventName);
                // org.json removes a key when it is put with a null value, so a null vts or null
                // parameters leaves that key out of the event.
                event.put("vts", vts);
                // A currency that is not exactly 3 characters is dropped, but the event is still
                // logged.
                if (vtsCurrency != null && vtsCurrency.length() == 3) {
                    event.put("vtsCurr", vtsCurrency);
                } event.put("parameters", parameters);
                Long notificationId = getNotificationId();
                // The event is marked as drip push only when the attributed notification is the
                // stored drip-push notification.
                if (notificationId != null &&
                        SdkUtils.getLong(context, SdkConstants.DRIP_PUSH_KEY, 0L) == notificationId) {
                    event.put("dripPush", true);
                }
                if (notificationId != null) {
                    event.put("notificationId", notificationId);
                }
                Long clickedNotificationId = getClickedNotificationId();
                if (clickedNotificationId != null) {
                    event.put("lastClkdNotId", clickedNotificationId);
                }
                // The in-app manager gets the raw name and parameters, not the built event.
                if (inApp != null) {
                    inApp.handleEvent(eventName, parameters);
                }
                logEvent(event);
                SdkUtils.log(LogLevel.DEBUG, SdkConstants.EVENT_TAG, event.toString());
            }
        }
        catch (JSONException e){
            SdkUtils.log(LogLevel.DEVELOPER_ERRORS, SdkConstants.DEVELOPER_ERRORS_TAG,
                    "Error in sending events %s", e);
        }
    }

    /**
     * saves the event in the cachedEvents array; once it holds 100 events the
     * batchedDataLogger is run first
     * @param event event
     */
    protected void logEvent(JSONObject event) {
        try {
            // The timestamp records when the event was queued, not when it was sent.
            event.put(SdkConstants.TIMESTAMP_KEY, SdkUtils.now());
            synchronized (batchedDataLogger) {
                if (cachedEvents.length() < 100) {
                    cachedEvents.put(event);
                } else {
                    batchedDataLogger.run();
                    cachedEvents.put(event);
                }
            }
        }
        catch (JSONException e) {
            SdkUtils.log(LogLevel.DEVELOPER_ERRORS, SdkConstants.DEVELOPER_ERRORS_TAG,
                    "JSONException in logging event");
        }
    }

    void logException(JSONObject description) {
        // The description goes through the same validation as app events, so invalid values drop
        // the exception event.
        logEvent("qg_exception", description, null, null);
    }

    /**
     * adds the profile param into the cachedProfile
     * @param key profile key
     * @param value value
     */
    <E> void logProfile(String key, E value) {
        try {
            // A later value for the same key overwrites the earlier one until the batch is sent.
            synchronized (batchedDataLogger) {
                cachedProfile.put(key, value);
            }
        } catch (JSONException e) {
            SdkUtils.log(LogLevel.DEVELOPER_ERRORS, SdkConstants.DEVELOPER_ERRORS_TAG,
                    "JSONException in logging profile");
        }
    }

    void logUserDetails(JSONObject userDetails) {
        try {
            Iterator<String> iterator = userDetails.keys();
            synchronized (batchedDataLogger) {
                while (iterator.hasNext()) {
                    String key = iterator.next();
                    // User details are merged key by key. Existing keys are overwritten and the others
                    // are kept.
                    this.cachedUserDetails.put(key, userDetails.get(key));
                }
            }
        } catch (JSONException e) {
            SdkUtils.log(LogLevel.DEVELOPER_ERRORS, SdkConstants.DEVELOPER_ERRORS_TAG,
                    "JSONException in logging userDetails");
        }
    }


    public void onStart() {

        // we do nothing here
    }

    /**
     * Logs the app_launched event and sends the device data when isLaunched is true.
     * @param isLaunched whether app is launched
     * @param background unused
     */
    public void onStart(boolean isLaunched, boolean background) {
        if (isLaunched) {
            QG.getInstance(context).logEvent("app_launched");
            SdkUtils.sendDeviceData(context);
        }
    }

    public void onStop() {
        SdkUtils.log(LogLevel.DEBUG, LOG_TAG, "onstop");
        // Saves whatever is cached so that a new process reloads it in the constructor.
        writeBatchedDataToPrefs(context);
    }

    public void setAttributionWindow(long seconds) {
        // Read by getNotificationId when it attributes events to notifications.
        SdkUtils.putLong(SdkConstants.ATTRIBUTION_WINDOW_KEY, seconds, context);
    }

    public void setCity(String city) {
        set("city", city);
    }

    public void setClickAttributionWindow(long seconds) {
        SdkUtils.putLong(SdkConstants.CLICK_ATTRIBUTION_WINDOW_KEY, seconds, context);
    }

    public <E> void setCustomUserParameter(String parameter, E value) {
        set(parameter, value);
    }

    public void setDayOfBirth(int day){
        set("day_of_birth", day);
    }

    public void setEmail(String emailId) {
        set("email", emailId);
    }

    public void setFirstName(String firstName) {
        set("first_name", firstName);
    }

    public void setLastName(String lastName) {
        set("last_name", lastName);
    }

    public void setMaxNumStoredNotifications(long maxStored) {
        SdkUtils.putLong(SdkConstants.MAX_STORED_NOTIFICATIONS_KEY, maxStored, context);
    }

    public void setMonthOfBirth(int month) {
        set("month_of_birth", month);
    }

    public void setName(String name) {
        set("name", name);
    }

    void setNotificationAndTime(String key, long id) {
        JSONObject json = new JSONObject();
        try {
            // time is the write time, so the attribution window starts at this call.
            json.put("id", id);
            json.put("time", SdkUtils.now());
            SdkUtils.putString(key, json.toString(), context);
        } catch (JSONException e) {
            SdkUtils.log(LogLevel.DEBUG, LOG_TAG, "JSONException in setting notification and time");
        }
    }

    public void setPhoneNumber(String phoneNumber) {
        set("phoneNo", phoneNumber);
    }

    protected void setQgEmail(String qgEmail) {
        set("qgEmail", qgEmail);
    }

    public void setUserId(String userId) {
        set("user_id", userId);
    }

    public void setUtmCampaign(String utmCampaign) {
        set("utmCampaign", utmCampaign);
    }

    public void setUtmContent(String utmContent) {
        set("utmContent", utmContent);
    }

    public void setUtmMedium(String utmMedium) {
        set("utmMedium", utmMedium);
    }

    public void setUtmSource(String utmSource) {
        set("utmSource", utmSource);
    }

    public void setUtmTerm(String utmTerm) {
        set("utmTerm", utmTerm);
    }

    public void setYearOfBirth(int year) {
        set("year_of_birth", year);
    }

    /**
     * sends the request in the background and passes the response to the
     * listener set on the request
     */
    class SendTask extends AsyncTask<Request, Object, Response> {

        protected Response sendRequest(Request... urls) {
            // Only the first request is sent, gzipped.
            return urls[0].sendGzipped();
        }

        protected void handleResponse(Response result) {
            super.onPostExecute(result);
            final Request.ResponseListener listener = result.getRequest().getListener();
            if (listener != null) {
                // run() is called directly, so the listener runs on this thread, the same one as
                // onPostExecute.
                new Runnable(){
                    public void run(){
                        listener.onResponse(result);
                    }
                }.run();
            }
        }

        @Override
        protected Response doInBackground(Request... requests) {
            return sendRequest(requests);
        }

        @Override
        protected void onPostExecute(Response response) {
            handleResponse(response);
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // onPreExecute runs on the thread that called executeOnExecutor, before the background
            // send, so a later batchedDataLogger run sees the flag.
            requestInFlight = true;
        }
    }

    class RecommendationTask extends AsyncTask<String, Object, Object> {
        private final Completion completion;

        public RecommendationTask(Completion completion) {
            this.completion = completion;
        }

        protected Object requestRecommendations(String... urls) {
            JSONArray value = new JSONArray();
            try {
                // completion always receives an array, empty on a non-200 status, a missing
                // "value" or any exception. It is called on the background thread.
                Response response = Request.get(urls[0]).sendBody();
                if (response.getStatusCode() == 200) {
                    JSONObject result = new JSONObject(response.getMessage());
                    if (result.optJSONArray("value") != null) {
                        value = result.optJSONArray("value");
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                completion.onComplete(value);
            }
            return null;
        }

        @Override
        protected Object doInBackground(String... urls) {
            return requestRecommendations(urls);
        }
    }

    /**
     * run is synchronized on this runnable, so the scheduled run, flush and logEvent cannot send
     * at the same time, and the cache writers lock it too, so nothing is added between the copy
     * and the clear. A skipped run leaves the data cached for the next one.
     */
    final Runnable batchedDataLogger = new Runnable() {
        @Override
        public synchronized void run() {
            if (AccountUtils.getDeviceId(context) != null && !requestInFlight ) {
                createOrMergeDataPoint();
                if (dataPoint.length() != 0) {
                    sendJsonToServer(dataPoint);
                }

            } else {
                SdkUtils.log(LogLevel.DEBUG, LOG_TAG,
                        "inside the batched data logger : requestInFlight : " + requestInFlight);
            }
        }
    };
}
