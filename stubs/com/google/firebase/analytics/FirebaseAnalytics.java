// Stand-in for Firebase Analytics: keeps the logged events where a run can read them.
package com.google.firebase.analytics;

import android.content.Context;
import android.os.Bundle;

import java.util.AbstractMap;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class FirebaseAnalytics {
    /** Every event logged, as (name, parameters or null), in order. */
    public static final List<Map.Entry<String, Bundle>> LOGGED = new ArrayList<>();

    private static FirebaseAnalytics instance;

    public static synchronized FirebaseAnalytics getInstance(Context context) {
        if (instance == null) {
            instance = new FirebaseAnalytics();
        }
        return instance;
    }

    public void logEvent(String name, Bundle params) {
        LOGGED.add(new AbstractMap.SimpleEntry<>(name, params));
    }
}
