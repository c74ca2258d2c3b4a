// Stand-in for the AppsFlyer SDK's AppsFlyerLib: keeps tracked events; with no attribution server every install is organic.
package com.appsflyer;

import android.app.Application;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Handler;
import android.os.Looper;

import java.util.AbstractMap;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class AppsFlyerLib {
    /** Every event tracked, as (name, values), in order. */
    public static final List<Map.Entry<String, Map<String, Object>>> TRACKED = new ArrayList<>();

    private static AppsFlyerLib instance;

    private String customerUserId;
    private AppsFlyerConversionListener conversionListener;

    public static synchronized AppsFlyerLib getInstance() {
        if (instance == null) {
            instance = new AppsFlyerLib();
        }
        return instance;
    }

    public void setCustomerUserId(String id) {
        customerUserId = id;
    }

    public String getCustomerUserId() {
        return customerUserId;
    }

    /**
     * The dev key and context are ignored; only the listener is kept.
     */
    public AppsFlyerLib init(String devKey, AppsFlyerConversionListener listener, Context context) {
        conversionListener = listener;
        return this;
    }

    public void startTracking(Application application) {
        SharedPreferences store = application.getSharedPreferences("appsflyer-data", Context.MODE_PRIVATE);
        final Map<String, String> conversionData = new HashMap<>();
        conversionData.put("af_status", "Organic");
        // First launch is judged by a flag in this stub's own preferences file, and the first call
        // sets it.
        conversionData.put("is_first_launch", String.valueOf(!store.getBoolean("launched", false)));
        store.edit().putBoolean("launched", true).apply();
        final AppsFlyerConversionListener listener = conversionListener;
        if (listener != null) {
            new Handler(Looper.getMainLooper()).post(new Runnable() {
                @Override
                public void run() {
                    listener.onInstallConversionDataLoaded(conversionData);
                }
            });
        }
    }

    public void trackEvent(Context context, String eventName, Map<String, Object> eventValues) {
        // Events are only recorded in TRACKED; nothing is sent.
        TRACKED.add(new AbstractMap.SimpleEntry<>(eventName, eventValues));
    }
}
