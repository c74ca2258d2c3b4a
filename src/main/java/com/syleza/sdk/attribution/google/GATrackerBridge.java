/*
 * Runs attribution tracking only when a tracker id is set and the Google Analytics classes can be
 * loaded, then reaches GATracker.track by reflection. No exception escapes to the caller:
 * trackAttribution swallows anything thrown, and trackViaReflection prints its failures to
 * standard error.
 */
package com.syleza.sdk.attribution.google;

import android.content.Context;

import com.syleza.sdk.LogLevel;
import com.syleza.sdk.QG;
import com.syleza.sdk.SdkConstants;
import com.syleza.sdk.SdkUtils;

import java.lang.reflect.Method;

public class GATrackerBridge {
    public static void trackAttribution(Context context, String referrer) {
        try {
            if (isGATrackingAvailable(context)) {
                trackViaReflection(context, referrer);
            }
        } catch (Exception ignore) {
        }
    }

    static boolean isGATrackingAvailable(Context context) {
        boolean isAvailable = false;
        String trackId = QG.getInstance(context).getTrackerId();
        if (trackId != null && !"".equals(trackId)) {
            try {
                // Loading each class by name detects a missing analytics dependency at runtime,
                // and a ClassNotFoundException logs a setup hint and returns false.
                Class.forName("com.google.android.gms.analytics.GoogleAnalytics");
                Class.forName("com.google.android.gms.analytics.HitBuilders");
                Class.forName("com.google.android.gms.analytics.Tracker");
            } catch (ClassNotFoundException e) {
                SdkUtils.log(LogLevel.DEVELOPER_ERRORS, SdkConstants.DEVELOPER_ERROR_TAG,
                        "GATracking is ENABLED but library is missing \nplease add \n`implementation 'com.google.android.gms:play-services-analytics:16.0.0'`");
                return isAvailable;
            } catch (Error e) {
                // other errors while loading do not disable tracking
            }
            isAvailable = true;

        }

        return isAvailable;
    }

    private static void trackViaReflection(Context context, String referrer) {
        try {
            // GATracker is reached only by name, so this class holds no direct reference to the
            // analytics types; invoke gets a null receiver because track is static.
            Class<?> clazz = Class.forName("com.syleza.sdk.attribution.google.GATracker");
            Method track = clazz.getDeclaredMethod("track", Context.class, String.class);
            track.invoke(null, context, referrer);
        } catch (Exception e) {
            System.err.println(e);
        } catch (Error e) {
            System.err.println(e);
        }
    }
}
