/*
 * Serves remotely configured strings (colors, text, image URLs, deep links) to screens from an
 * in-memory map, and returns the caller's default on any miss. getConfigContext(Activity) runs
 * initialize once. That reads the app version, loads the map from JSON stored in shared
 * preferences and starts a background handler loop. The loop refetches the config every sync-delay
 * seconds and replaces both the map and the stored copy. Each activity class gets one cached
 * instance whose namespace is prefixed with the app version name, and missing keys can be reported
 * back to the server when developer reporting is on.
 */
package com.syleza.sdk;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Handler;
import android.os.HandlerThread;

import com.syleza.sdk.network.Request;
import com.syleza.sdk.network.Response;

import java.util.HashMap;
import java.util.Iterator;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class AIQP {
    private static final String LOG_TAG = AIQP.class.getSimpleName();
    /**
     * Flattened config whose keys are built by getKey from context, type and key, with the string
     * as value; loadToConfig replaces it wholesale and never merges into it.
     */
    private static HashMap<String, String> configContextCache = new HashMap<>();
    /**
     * One instance per activity class name, kept for the life of the process; keyed by the raw
     * class name, not the version-prefixed namespace.
     */
    private static HashMap<String, AIQP> aiqpCache = new HashMap<>();
    private String namespace;
    /**
     * Set only at the end of the first initialize; it stops the version read, config load and
     * first fetch from repeating.
     */
    private static boolean initialized = false;
    /**
     * Used by the fetch loop and by missing-key reports; overwritten on every
     * getConfigContext(Activity) and initialize call.
     */
    private static Context globalContext;
    /**
     * Filled from app info in initialize; these defaults stay if that read fails.
     */
    private static int appVerCode = -1;
    private static String appVerName = "Nothing";

    private static boolean isReportingEnabled = false;

    /**
     * In seconds; getAIQPSettings also returns this value for any setting never stored, including
     * the last sync time.
     */
    private static final long AIQP_SETTINGS_DEFAULT_SYNC_DELAY = 300L;
    private static final String AIQP_SETTINGS_LAST_SYNC_TIME = "AIQP_SETTINGS_LAST_SYNC_TIME";
    private static final String AIQP_SETTINGS_SYNC_DELAY = "AIQP_SETTINGS_SYNC_DELAY";

    private static final String SERVICE_AIQP_CONFIG_CONTEXT = "debug.AIQP_DEVELOPER_MODE";
    private static final String ENABLE_SERVICE_AIQP_CONFIG_CONTEXT = "ENABLE";

    /**
     * Created once; handler runs fetchConfigRunnable on this thread's looper.
     */
    private static HandlerThread handlerThread;

    private static Handler handler;

    private static Runnable fetchConfigRunnable;

    /**
     * The version name is read when the instance is built, so it must be built after initialize
     * has set it, and getConfigContext(Activity) keeps that order. For version "1.0" and class
     * "com.a.Main" the namespace is "1.0``|``com.a.Main".
     */
    private AIQP(String namespace) {
        this.namespace = appVerName + "``|``" + namespace;
    }

    /**
     * The getters differ only in the type segment of the lookup key, which must match the "type"
     * the server sent for that key.
     */
    public String getColor(String dynamicKey, String defaultValue) {

        return getValue(namespace, dynamicKey, "color", defaultValue);
    }

    public String getText(String dynamicKey, String defaultValue) {
        return getValue(namespace, dynamicKey, "text", defaultValue);
    }

    public String getImageUrl(String dynamicKey, String defaultValue) {
        return getValue(namespace, dynamicKey, "imageUrl", defaultValue);

    }

    public String getDeepLink(String dynamicKey, String defaultValue) {
        return getValue(namespace, dynamicKey, "deepLink", defaultValue);
    }


    public static AIQP getConfigContext(Activity activity) {
        if (activity == null)
            SdkUtils.log(LogLevel.DEVELOPER_ERRORS, LOG_TAG, "Please provide a valid activity");
        // The class name selects the namespace, so every instance of one activity class shares one
        // config context.
        String namespace = activity.getComponentName().getClassName();
        globalContext = activity.getApplicationContext();
        if (!initialized) {
            initialize(globalContext);
        }
        return getConfigContext(namespace);
    }

    /**
     * Creates the instance on first request and returns that same object for every later call with
     * the same namespace.
     */
    private static AIQP getConfigContext(String namespace) {

        AIQP configContext;
        if(aiqpCache.containsKey(namespace)) {
            configContext = aiqpCache.get(namespace);
        } else {
            aiqpCache.put(namespace, new AIQP(namespace));
            configContext = aiqpCache.get(namespace);
        }
        return configContext;
    }

    private static void loadConfig(Context context) {

        SharedPreferences preferences = SdkUtils.getSharedPreferences(context);
        // A missing entry parses as an empty object and leaves the map empty; a corrupt entry
        // throws, is ignored, and leaves the map as it was.
        String configString = preferences.getString("AIQP_CONFIG", "{}");

        try {
            JSONObject storedConfigJson = new JSONObject(configString);
            loadToConfig(storedConfigJson);
            SdkUtils.log(LogLevel.DEBUG, LOG_TAG, "Loading config: %s", configContextCache);
        } catch (JSONException e) {
        }
    }

    /**
     * Each top-level key except "campaign" must map to an object with a "data" array of items
     * {key, type, value}, where value holds the string under a field named by type. For example
     * {"ctx":{"data":[{"key":"title","type":"text","value":{"text":"Hi"}}]}} yields
     * "ctx``|``text``|``title" -> "Hi".
     */
    private static void loadToConfig(JSONObject newConfig) throws JSONException {
        if (newConfig != null) {
            HashMap<String, String> tempconfig = new HashMap<String, String>();

            Iterator<String> keys = newConfig.keys();
            while (keys.hasNext()) {
                String contextKey = keys.next();
                if ("campaign".equals(contextKey)) continue;
                JSONObject contextObjectJson = newConfig.getJSONObject(contextKey);
                JSONArray dataArrayJson = contextObjectJson.getJSONArray("data");
                for (int i = 0; i < dataArrayJson.length(); i++) {
                    JSONObject dataJson = dataArrayJson.getJSONObject(i);
                    // A malformed item is logged and skipped. A context that is not an object or
                    // has no "data" array throws out of the loop before the map is swapped, so the
                    // previous map stays.
                    try {
                        String dataKey = dataJson.getString("key");
                        String dataType = dataJson.getString("type");

                        JSONObject valueJson = dataJson.getJSONObject("value");
                        String dataValue = valueJson.getString(dataType);
                        tempconfig.put(getKey(contextKey, dataType, dataKey), dataValue);
                    } catch (JSONException e) {

                        SdkUtils.log(LogLevel.DEBUG, LOG_TAG, "Not in proper format", dataJson.toString());
                        continue;
                    }

                }

            }
            SdkUtils.log(LogLevel.DEBUG, LOG_TAG, "tempconfig: %s", tempconfig.toString());
            // Keys absent from the new config disappear, since nothing is carried over from the
            // previous map.
            configContextCache = tempconfig;
        }
    }

    /**
     * Parsing runs first, so a config that throws is neither applied nor persisted.
     */
    protected static void save(JSONObject newConfig, Context context) throws JSONException {
        loadToConfig(newConfig);
        SdkUtils.saveString("AIQP_CONFIG", newConfig.toString(), context);
    }


    /**
     * A key that is absent or mapped to null returns defaultValue and builds a report
     * {"device":"android","configInfo":{contextType:[{"key":key,"type":dataType}]}};
     * reportConfigContext decides whether it is sent.
     */
    private static String getValue(String contextType, String key, String dataType, String defaultValue) {
        String tempkey = getKey(contextType, dataType, key);

        SdkUtils.log(LogLevel.DEBUG, LOG_TAG, "configContextCacheis ::%s", configContextCache.toString());
        if (configContextCache == null || !configContextCache.containsKey(tempkey) || configContextCache.get(tempkey) == null) {
            SdkUtils.log(LogLevel.DEBUG, LOG_TAG, "KeyMissing %s", !configContextCache.containsKey(tempkey));
            SdkUtils.log(LogLevel.AIQP, LOG_TAG, "KeyMissing %s", tempkey);

            try {
                JSONObject dataJson = new JSONObject()
                        .put("key", key)
                        .put("type", dataType);
                JSONArray dataArray = new JSONArray().put(dataJson);
                JSONObject configInfo = new JSONObject().put(contextType, dataArray);
                JSONObject info = new JSONObject()
                        .put("device", "android")
                        .put("configInfo", configInfo);
                reportConfigContext(globalContext, info);

                return defaultValue;
            } catch (JSONException e) {


                return defaultValue;
            }
        } else {

            SdkUtils.log(LogLevel.DEBUG, LOG_TAG, "Keyis; %s", tempkey);
            return configContextCache.get(tempkey);
        }
    }

    /**
     * Joins the parts with "``|``"; loadToConfig and getValue both build keys this way, so lookups
     * match stored entries only while they stay in step.
     */
    private static String getKey(String contextType, String dataType, String key) {
        return contextType + "``|``" + dataType + "``|``" + key;
    }


    /**
     * Runs on the handler thread and blocks until the GET returns. A JVM system property can
     * replace the base URL, and the query carries the version code, the stored app id (empty if
     * unset), the user id and the version name.
     */
    private static Response fetchConfigContextFromServer(Context context) {
        String appId = SdkUtils.getSharedPreferences(context).getString(SdkConstants.APP_ID, "");
        String userId = Long.toString(SdkUtils.getUserId(context));

        String fetchUrl = String.format(System.getProperty("syleza.config.url", "https://config.syleza.com/api/v1.0/user_config") + "?os=android&verNo=%s&appId=%s&userId=%s&appVerName=%s", appVerCode, appId, userId, appVerName);

        return Request.get(fetchUrl)
                .setReadTimeout(3)
                .sendBody();
    }

    private static long getAIQPSettings(String key, Context context) {
        return SdkUtils.getSharedPreferences(context).getLong(key, AIQP.AIQP_SETTINGS_DEFAULT_SYNC_DELAY);
    }

    private static void setAIQPSettings(String key, long value, Context context) {
        SdkUtils.saveLong(key, value, context);
    }

    /**
     * The thread, handler and runnable are created only once, and globalContext is refreshed on
     * every call; the remaining setup runs only while initialized is false.
     */
    protected static void initialize(Context context) {
        if (handlerThread == null) {
            handlerThread = new HandlerThread("AIQP_Thread");
            handlerThread.start();
            handler = new Handler(handlerThread.getLooper());
        }
        if (fetchConfigRunnable == null) {

            fetchConfigRunnable = new Runnable() {
                @Override
                public void run() {

                    // The delay is read before the fetch, so a setSyncDelay call made during this
                    // run only changes the wait of the following run.
                    long syncDelay;
                    syncDelay = AIQP.getSyncDelay(globalContext);

                    SdkUtils.log(LogLevel.DEBUG, LOG_TAG, "calling server for new data");

                    Response responseObj = fetchConfigContextFromServer(globalContext);
                    // Only a 200 with parseable JSON changes the config; network errors and other
                    // statuses keep the current map and stored copy.
                    if (!responseObj.isError()) {
                        if (responseObj.getStatusCode() == 200) {

                            try {
                                SdkUtils.log(LogLevel.DEBUG, LOG_TAG, "responseText: %s", responseObj.getMessage());
                                JSONObject newConfig = new JSONObject(responseObj.getMessage());
                                AIQP.save(newConfig, globalContext);
                            } catch (JSONException e) {

                                SdkUtils.log(LogLevel.DEBUG, LOG_TAG, "exception: %s", e);
                            }
                        } else if (responseObj.getStatusCode() == 204) {
                            // 204 clears both the map and the stored copy, so later lookups return
                            // caller defaults.
                            configContextCache = new HashMap<>();
                            // Clearing Cache
                            SdkUtils.getSharedPreferences(globalContext).edit().remove("AIQP_CONFIG").apply();
                        }
                    }
                    // Recorded after every attempt, whatever the outcome.
                    AIQP.setLastSyncTime(globalContext);
                    SdkUtils.log(LogLevel.DEBUG, LOG_TAG, "syncDelay: %s", syncDelay);

                    if (handler != null) {
                        // Reschedules itself; a delay of 300 seconds waits 300000 ms.
                        handler.postDelayed(this, syncDelay * 1000);
                    }

                }

            };

        }
        AIQP.globalContext = context;
        if (!initialized) {

            // Developer mode turns reporting on and caps the delay at 5 seconds, so a stored 300
            // becomes 5. Otherwise the delay is reset to 300, so a value stored earlier by
            // setSyncDelay does not carry into a new process.
            if (AIQP.isAdbPropSet()) {
                AIQP.enableConfigContextReporting();
                AIQP.setSyncDelay(context, Math.min(AIQP.getSyncDelay(context), 5));
                SdkUtils.log(LogLevel.AIQP, LOG_TAG, "Enabled developer mode for Personalization");
            } else {
                AIQP.disableConfigContextReporting();
                AIQP.setSyncDelay(context, AIQP.AIQP_SETTINGS_DEFAULT_SYNC_DELAY);
            }
            context = context.getApplicationContext();
            SdkUtils.log(LogLevel.DEBUG, LOG_TAG, "Not Initialized");
            try {

                // If app info cannot be read, the code stays -1 and the name stays "Nothing"; if
                // info is read but has no "verName", the package name is used.
                JSONObject appInfo = AccountUtils.getAppInfo(AIQP.globalContext);
                appVerCode = appInfo.optInt("verCode", -1);
                appVerName = appInfo.optString("verName", context.getPackageName());
            } catch (JSONException e) {

            }

            // Stored config is loaded before the first fetch is posted, so lookups see the last
            // saved values while the network call is pending.
            loadConfig(context);

            SdkUtils.log(LogLevel.DEBUG, LOG_TAG, "now - lastSyncTime: %s", (System.currentTimeMillis() - AIQP.getLastSyncTime(context)) / 1000);
            // The first fetch runs at once, not after the sync delay.
            handler.post(fetchConfigRunnable);

            initialized = true;

        } else SdkUtils.log(LogLevel.DEBUG, LOG_TAG, "Already initialized");

    }

    private static boolean isConfigContextReportEnabled() {
        return isReportingEnabled;
    }

    private static void disableConfigContextReporting() {
        isReportingEnabled = false;
    }

    private static void enableConfigContextReporting() {
        isReportingEnabled = true;
    }

    /**
     * True only when the system property equals "ENABLE" exactly; any other value, or none, leaves
     * developer mode off.
     */
    private static boolean isAdbPropSet() {

        String sConfigContextPropVal = SdkUtils.getSystemProperty(SERVICE_AIQP_CONFIG_CONTEXT);
        return ENABLE_SERVICE_AIQP_CONFIG_CONTEXT.equals(sConfigContextPropVal);
    }
    /*
    Update the sync delay, so that server is hit repeatedly after sync delay time.
    syncDelay is in  SECONDS.
     */
    public static void setSyncDelay(Context context, long syncDelay) {
        AIQP.setAIQPSettings(AIQP.AIQP_SETTINGS_SYNC_DELAY, syncDelay, context);

    }
    //get lastsync time from sharedprefernces
    private static long getLastSyncTime(Context context) {
        return getAIQPSettings(AIQP_SETTINGS_LAST_SYNC_TIME, context);
    }

    private static long getSyncDelay(Context context) {
        return getAIQPSettings(AIQP.AIQP_SETTINGS_SYNC_DELAY, context);
    }

    /*
    Update the last sync time.
     */
    private static void setLastSyncTime(Context context) {
        AIQP.setAIQPSettings(AIQP_SETTINGS_LAST_SYNC_TIME, System.currentTimeMillis(), context);
    }
    //Send missing config keys to the config server
    private static void reportConfigContext(final Context context, final JSONObject contextInfo) {

        // A report goes out when either the flag set in initialize or the live system property is
        // on; otherwise the miss only returns the default.
        if (isConfigContextReportEnabled() || isAdbPropSet()) {
            // The POST runs off the main thread; its Response goes to handleResult, which only
            // makes the base onPostExecute call.
            new AsyncTask() {
                @Override
                protected Object doInBackground(Object[] objects) {

                    JSONObject info = (JSONObject)objects[0];
                    return sendInfo(info);
                }
                @Override
                protected void onPostExecute(Object response) {
                    handleResult((Response) response);
                }

                protected Response sendInfo(JSONObject info) {
                    final SharedPreferences sharedPreferences = SdkUtils.getSharedPreferences(context);
                    String appId = sharedPreferences.getString(SdkConstants.APP_ID, "");
                    String userId = Long.toString(SdkUtils.getUserId(context));
                    String url = System.getProperty("syleza.config.info.url", "https://config.syleza.com/api/v1.0/user_config/info");

                    // The user id goes in the query and the app id in a header; the body is the
                    // report JSON.
                    return Request.post(url + "?userId=" + userId, info)
                            .addHeader("appId", appId)
                            .addHeader("appSecret", SdkUtils.encode(QG.appId))
                            .addHeader("Content-Type", "application/json")
                            .addHeader("Accept-Encoding", "application/json")
                            .sendBody();
                }

                protected void handleResult(Response response) {
                    super.onPostExecute(response);


                }
            }.execute(contextInfo);
        }


    }
}
