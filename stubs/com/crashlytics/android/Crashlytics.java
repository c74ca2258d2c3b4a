// Stand-in for Crashlytics (com.crashlytics.android.Crashlytics): keeps the user fields that crash reports would carry.
package com.crashlytics.android;

import io.fabric.sdk.android.Kit;

public class Crashlytics extends Kit {
    public static String userName;
    public static String userIdentifier;

    public static void setUserName(String name) {
        userName = name;
    }

    public static void setUserIdentifier(String identifier) {
        userIdentifier = identifier;
    }
}
