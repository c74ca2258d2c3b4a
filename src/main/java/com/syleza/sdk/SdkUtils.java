/*
 * Every setting lives in one SharedPreferences file per package, and many methods here are aliases
 * of one another that reach the same store. The scheduler and executor are created lazily, each
 * with one thread. refreshConfig stores the userId that later requests send, and the batch helpers
 * serve QG's event posting.
 */
package com.syleza.sdk;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Build;
import android.util.Base64;
import android.util.Log;

import com.syleza.sdk.network.Request;
import com.syleza.sdk.network.Response;

import java.io.ByteArrayOutputStream;
import java.io.Closeable;
import java.io.IOException;
import java.net.URLEncoder;
import java.util.IllegalFormatException;
import java.util.concurrent.Executor;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.ScheduledFuture;
import java.util.zip.GZIPOutputStream;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The SDK's shared helpers: logging, the one preferences file, clocks, threads, the server
 * settings and small value checks.
 */
public class SdkUtils {
    /** The batch sender, scheduled once per process by QG. */
    static ScheduledFuture<?> scheduledFuture;
    /**
     * Each executor is single-threaded and is created only once, so tasks run one at a time in the
     * order they were submitted.
     */
    private static ScheduledExecutorService scheduler;
    private static ExecutorService executor;

    public static void log(LogLevel level, String tag, String fmt, Object... args) {
        String message = fmt;
        // Formatting happens only when arguments are given, so text containing '%' with no
        // arguments is logged unchanged. A bad format string falls back to the raw text.
        if (args != null && args.length > 0) {
            try {
                message = String.format(fmt, args);
            } catch (IllegalFormatException e) {
                // the text is logged as it is
            }
        }
        // DEVELOPER_ERRORS logs at ERROR, DEBUG at DEBUG, and every other level at INFO.
        Log.println(level == LogLevel.DEVELOPER_ERRORS ? Log.ERROR : level == LogLevel.DEBUG ? Log.DEBUG : Log.INFO,
                tag, String.valueOf(message));
    }

    /**
     * The synchronized lazy creation stops two threads from each building a scheduler.
     */
    static synchronized ScheduledExecutorService getScheduler() {
        if (scheduler == null) {
            scheduler = Executors.newSingleThreadScheduledExecutor();
        }
        return scheduler;
    }

    static synchronized Executor getExecutor() {
        if (executor == null) {
            executor = Executors.newSingleThreadExecutor();
        }
        return executor;
    }

    /** The events endpoint that QG posts its batches to. */
    public static String getBaseUrl() {
        return System.getProperty("syleza.events.url", "https://api.syleza.com/api/v1.0/events");
    }

    /** Value of the appSecret header: the app id, Base64-encoded. */
    public static String getAppSecret(String appId) {
        // The id's bytes use the platform charset, so "abc" becomes "YWJj". A null id gives "".
        return appId == null ? "" : Base64.encodeToString(appId.getBytes(), Base64.NO_WRAP);
    }

    public static String encode(String appId) {
        return getAppSecret(appId);
    }

    public static SharedPreferences getPreferences(Context context) {
        // The package name is appended with no separator. A package named "a.b" uses the file
        // "com.syleza.sdk.settingsa.b".
        return context.getSharedPreferences("com.syleza.sdk.settings" + context.getPackageName(), Context.MODE_PRIVATE);
    }

    public static SharedPreferences getSharedPreferences(Context context) {
        return getPreferences(context);
    }

    public static void putString(String key, String value, Context context) {
        // apply() writes to disk in the background, but reads in the same process see the new
        // value at once.
        getPreferences(context).edit().putString(key, value).apply();
    }

    public static void saveString(String key, String value, Context context) {
        putString(key, value, context);
    }

    public static void save(String key, String value, Context context) {
        putString(key, value, context);
    }

    public static void save(String key, boolean value, Context context) {
        getPreferences(context).edit().putBoolean(key, value).apply();
    }

    public static void putLong(String key, long value, Context context) {
        getPreferences(context).edit().putLong(key, value).apply();
    }

    public static void saveLong(String key, long value, Context context) {
        putLong(key, value, context);
    }

    public static String getString(Context context, String key, String def) {
        return getPreferences(context).getString(key, def);
    }

    public static String getStringOrDefault(Context context, String key, String def) {
        return getString(context, key, def);
    }

    /** An absent key reads as "". */
    public static String getString(Context context, String key) {
        return getString(context, key, "");
    }

    public static long getLong(Context context, String key, long def) {
        return getPreferences(context).getLong(key, def);
    }

    public static boolean getBoolean(Context context, String key, boolean def) {
        return getPreferences(context).getBoolean(key, def);
    }

    /** Seconds since the epoch. */
    public static long now() {
        // Integer division drops the milliseconds, so 1700000000999 ms becomes 1700000000 s.
        return System.currentTimeMillis() / 1000;
    }

    public static long currentTime() {
        return now();
    }

    /** The id the server gave this device in refreshConfig, 0 before that. */
    public static long getUserId(Context context) {
        return getLong(context, SdkConstants.USER_ID_KEY, 0L);
    }

    /**
     * Fetches the settings for this app and device on a pool thread and stores the userId and
     * the push-booster "interval" (hours) that the server answers with.
     */
    public static void refreshConfig(final Context context) {
        // Requests run on the shared single-thread executor, so overlapping refreshes are handled
        // one after another.
        getExecutor().execute(new Runnable() {
            @Override
            public void run() {
                try {
                    String url = System.getProperty("syleza.settings.url", "https://api.syleza.com/api/v1.0/settings")
                            + "?appId=" + URLEncoder.encode(getString(context, SdkConstants.APP_ID_KEY), "UTF-8")
                            + "&deviceId=" + URLEncoder.encode(String.valueOf(AccountUtils.getDeviceId(context)), "UTF-8");
                    Response response = Request.get(url).sendBody();
                    // On failure nothing is stored. A reply without userId keeps the old value,
                    // while a missing interval is stored as 0.
                    if (!response.isError() && response.getStatusCode() == 200) {
                        JSONObject settings = new JSONObject(response.getMessage());
                        if (settings.has(SdkConstants.USER_ID_KEY)) {
                            putLong(SdkConstants.USER_ID_KEY, settings.getLong(SdkConstants.USER_ID_KEY), context);
                        }
                        putLong("interval", settings.optLong("interval", 0), context);
                    }
                } catch (Exception e) {
                    log(LogLevel.DEBUG, "SdkUtils", "Exception in refreshing config : %s", e);
                }
            }
        });
    }

    /** Adds this device's details to the user details of the next batch. */
    public static void sendDeviceData(Context context) {
        try {
            // org.json drops a key whose value is null, so a device without an Android id sends no
            // deviceId field.
            JSONObject device = new JSONObject()
                    .put("deviceId", AccountUtils.getDeviceId(context))
                    .put("os", "android")
                    .put("osVersion", Build.VERSION.RELEASE)
                    .put("model", Build.MODEL)
                    .put("appVersion", AccountUtils.getAppInfo(context).optString("verName"))
                    .put("senderId", getString(context, "senderId"));
            QG.getInstance(context).logUserDetails(device);
        } catch (JSONException e) {
            log(LogLevel.DEBUG, "SdkUtils", "JSONException in sending device data");
        }
    }

    public static boolean isValidJsonValue(Object value) {
        // Null, JSON objects and arrays all give false.
        return value instanceof String || value instanceof Number || value instanceof Boolean;
    }

    public static <E> boolean isValidValue(E value) {
        return isValidJsonValue(value);
    }

    /** An Android system property, "" when it cannot be read. */
    public static String getSystemProperty(String name) {
        try {
            Class<?> properties = Class.forName("android.os.SystemProperties");
            // SystemProperties.get is static, so it is invoked with a null receiver. Any
            // reflection failure returns "".
            return (String) properties.getMethod("get", String.class).invoke(null, name);
        } catch (Exception e) {
            return "";
        }
    }

    public static byte[] gzip(String s) throws IOException {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        GZIPOutputStream gzip = new GZIPOutputStream(bytes);
        gzip.write(s.getBytes());
        // close() writes the gzip trailer. Reading the bytes before closing would give an
        // incomplete stream.
        gzip.close();
        return bytes.toByteArray();
    }

    public static void closeQuietly(Closeable closeable) {
        if (closeable != null) {
            try {
                closeable.close();
            } catch (IOException e) {
                // nothing to do
            }
        }
    }

    /**
     * Candidates are compared with equals(), so only whole-string matches count. A null s gives
     * false.
     */
    public static boolean containsAny(String s, String... candidates) {
        if (s != null) {
            for (String candidate : candidates) {
                if (s.equals(candidate)) {
                    return true;
                }
            }
        }
        return false;
    }
}
