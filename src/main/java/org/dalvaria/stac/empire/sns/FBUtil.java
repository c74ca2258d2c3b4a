/*
 * Sends a single Facebook completed-registration event with an empty parameter bundle.
 */
package org.dalvaria.stac.empire.sns;

import android.os.Bundle;

import com.facebook.appevents.AppEventsLogger;

import org.dalvaria.IF.IF;

/**
 * Facebook app events of the game.
 */
public class FBUtil {
	public static void fbEventCompletedRegistration() {
		// Uses the running game activity as the logger's context, so it needs IF.onCreate to have
		// run first.
		AppEventsLogger.newLogger(IF.getInstance()).logEvent("fb_mobile_complete_registration", new Bundle());
	}
}
