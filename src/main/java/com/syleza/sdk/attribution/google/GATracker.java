/*
 * Sends an install attribution string to Google Analytics as a screen-view hit carrying campaign
 * parameters. A single Tracker is created lazily from the tracker id held by QG and cached in a
 * static field, and track fetches that Tracker and hands it the attribution.
 */
package com.syleza.sdk.attribution.google;

import android.content.Context;

import com.google.android.gms.analytics.GoogleAnalytics;
import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;
import com.syleza.sdk.LogLevel;
import com.syleza.sdk.QG;
import com.syleza.sdk.SdkConstants;
import com.syleza.sdk.SdkUtils;

import java.util.Map;

public class GATracker {

    /**
     * Shared by all calls, and stays null until a non-empty tracker id is available.
     */
    private static Tracker gaTracker;

    private static Tracker getTracker(Context context) {
        // When no id is configured, setTracker only logs, so the field remains null and creation
        // is tried again on the next call.
        if (gaTracker == null) {
            setTracker(context);
        }
        return gaTracker;
    }

    private static void setAttribution(Tracker tracker, String attribution) {
        SdkUtils.log(LogLevel.DEBUG, SdkConstants.TAG, attribution);
        Map<String, String> map = new HitBuilders.ScreenViewBuilder().setCampaignParamsFromUrl(attribution).build();
        SdkUtils.log(LogLevel.DEBUG, SdkConstants.TAG, map.toString());
        tracker.send(map);
    }

    private static void setTracker(Context context) {
        String trackId = QG.getInstance(context).getTrackerId();
        if (trackId != null && !"".equals(trackId)) {
            GoogleAnalytics ga = GoogleAnalytics.getInstance(context);
            gaTracker = ga.newTracker(trackId);
        } else {
            SdkUtils.log(LogLevel.DEVELOPER_ERRORS, SdkConstants.DEVELOPER_ERROR_TAG, "GATracking is not ENABLED, please enable it by\n`QG.getInstance(context).enableGATrackingWithGAID(trackId)`");
        }
    }

    public static void track(Context context, String attribution) {
        setAttribution(getTracker(context), attribution);
    }
}
