package com.mellaren.of.util;

import android.content.Intent;
import android.util.Log;

import com.google.firebase.iid.FirebaseInstanceId;

/**
 * Push helpers of the game.
 */
public class NotifyUtil {
    /** Logs a start that came from one of the game's notifications, with the push's type. */
    public static void trackAppOpened(Intent intent) {
        if (intent != null && "org.dalvaria.stac.empire.intent.action.IF".equals(intent.getAction())) {
            Log.d("NotifyUtil", "opened from push " + intent.getStringExtra("cok_push_type")
                    + " goto " + intent.getStringExtra("goto_type"));
        }
    }

    /** The push id (FCM token) of this install. */
    public static String getFCMParseId() {
        return FirebaseInstanceId.getInstance().getToken();
    }
}
