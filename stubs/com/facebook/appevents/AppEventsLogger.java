// Stand-in for the Facebook SDK's AppEventsLogger: keeps the logged events where a run can read them.
package com.facebook.appevents;

import android.content.Context;
import android.os.Bundle;

import java.util.AbstractMap;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class AppEventsLogger {
    /** Every event logged, as (name, parameters), in order. */
    public static final List<Map.Entry<String, Bundle>> LOGGED = new ArrayList<>();

    public static AppEventsLogger newLogger(Context context) {
        return new AppEventsLogger();
    }

    public void logEvent(String eventName, Bundle parameters) {
        LOGGED.add(new AbstractMap.SimpleEntry<>(eventName, parameters));
    }
}
