// Stand-in for the cocos2d-x engine's native bridge (org.cocos2dx.ext.Native): records each call the game makes, so a run can read what the engine was handed.
package org.cocos2dx.ext;

import java.util.ArrayList;
import java.util.List;

public class Native {
    private static final List<String> calls = new ArrayList<String>();
    private static int sid;

    private static synchronized void record(String name, String arg) {
        calls.add(name + "(" + arg + ")");
    }

    /** Every call so far, as "name(argument)", oldest first. */
    public static synchronized List<String> calls() {
        return new ArrayList<String>(calls);
    }

    /** The engine enters a game server. */
    public static synchronized void enterServer(int serverId) {
        sid = serverId;
    }

    public static synchronized int nativeGetSid() {
        return sid;
    }

    public static void nativeSetFromCountry(String country) {
        record("nativeSetFromCountry", country);
    }

    public static void nativeIsGooglePlayAvailable(String available) {
        record("nativeIsGooglePlayAvailable", available);
    }

    public static void nativeSetAdReferrer(String referrer) {
        record("nativeSetAdReferrer", referrer);
    }

    public static void nativeUnpackObb() {
        record("nativeUnpackObb", "");
    }

    public static void nativeSetPlatformUID(String uid) {
        record("nativeSetPlatformUID", uid);
    }

    public static void nativeAndroidPaymentFail() {
        record("nativeAndroidPaymentFail", "");
    }

    public static void nativeCallPayInfo(String payInfo) {
        record("nativeCallPayInfo", payInfo);
    }
}
