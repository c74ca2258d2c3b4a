// Stand-in for the Facebook SDK's FacebookSdk: the application context it was started with.
package com.facebook;

import android.content.Context;

public final class FacebookSdk {
    private FacebookSdk() {
    }

    /** The real SDK starts itself with the application when the app starts; this one asks for it. */
    public static Context getApplicationContext() {
        try {
            return (Context) Class.forName("android.app.ActivityThread").getMethod("currentApplication").invoke(null);
        } catch (ReflectiveOperationException e) {
            throw new FacebookException("The Facebook SDK has not been initialized");
        }
    }
}
