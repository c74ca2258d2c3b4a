package com.syleza.sdk;

/**
 * Keys, actions and defaults shared by the SDK. Names that the callers use for one value hold the
 * same string, so a value written under one name is read under the other.
 */
public class SdkConstants {
    public static final String APP_ID_KEY = "appId";
    public static final String APP_ID = APP_ID_KEY;
    public static final String USER_ID_KEY = "userId";
    public static final String PLATFORM_KEY = "platform";
    public static final String PROFILE_KEY = "profile";
    public static final String USER_DETAILS_KEY = "userDetails";
    public static final String EVENTS_KEY = "events";
    public static final String TIMESTAMP_KEY = "eventTime";

    public static final String PROFILE_PREFS_KEY = "cachedProfile";
    public static final String EVENTS_PREFS_KEY = "cachedEvents";
    public static final String USER_DETAILS_PREFS_KEY = "cachedUserDetails";
    public static final String ERROR_COUNT_KEY = "errorCount";
    public static final String USER_ID_FETCH_TIME_KEY = "userIdFetchTime";

    /** {"id","time"} of the last notification (or in-app) that events are attributed to. */
    public static final String NOTIFICATION_KEY = "notification";
    public static final String CLICKED_NOTIFICATION_KEY = "clickedNotification";
    public static final String IN_APP_TYPE = NOTIFICATION_KEY;
    public static final String ATTRIBUTION_WINDOW_KEY = "attributionWindow";
    public static final String CLICK_ATTRIBUTION_WINDOW_KEY = "clickAttributionWindow";
    /** Seconds, like SdkUtils.now(). */
    public static final long DEFAULT_ATTRIBUTION_WINDOW = 86400L;
    public static final long DEFAULT_CLICK_ATTRIBUTION_WINDOW = 86400L;
    public static final String DRIP_PUSH_KEY = "dripPush";
    public static final String RESERVED_KEY = "userId";
    public static final String TRACKER_ID_KEY = "trackerId";

    public static final String N_STORAGE_LIMIT = "nStorageLimit";
    public static final String MAX_STORED_NOTIFICATIONS_KEY = N_STORAGE_LIMIT;
    public static final long DEFAULT_N_STORAGE_LIMIT = 20L;
    public static final String NOTIFICATION_ID_KEY = "notificationId";
    public static final String NOTIFICATION_ID = "notificationId";
    public static final String DEEP_LINK = "deepLink";

    /** JobScheduler id of the periodic fetch; the work queue of NotificationJobIntentService uses its own. */
    public static final int JOB_ID = 1001;
    public static final String FETCH_INAPP_ACTION = "com.syleza.sdk.FETCH_INAPP";
    public static final String ACTION_FETCH_INAPP_AND_NOTIFICATIONS = "com.syleza.sdk.FETCH_INAPP_AND_NOTIFICATIONS";
    public static final String ACTION_FIRST_EXIT_PUSH = "com.syleza.sdk.FIRST_EXIT_PUSH";

    public static final String CAMPAIGNS_KEY = "campaigns";
    public static final String FIRST_APP_LAUNCH_KEY = "firstAppLaunch";
    public static final String FIRST_EXIT_PUSH_KEY = "firstExitPush";
    public static final String RESOURCE_DIRECTORY = "qg_resources";

    public static final String TAG = "QG";
    public static final String SETTINGS_TAG = "QG_SETTINGS";
    public static final String EVENT_TAG = "QG_EVENT";
    public static final String DEVELOPER_ERRORS_TAG = "QG_DEVELOPER_ERRORS";
    public static final String DEVELOPER_ERROR_TAG = DEVELOPER_ERRORS_TAG;
}
