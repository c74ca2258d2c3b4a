/*
 * Gets a device identifier for the static googleAAID: it reuses the uuid stored in
 * SharedPreferencesUtils if there is one, otherwise it fetches the advertising ID from Google Play
 * services on a new thread and stores the result as the uuid. The other helpers look up resource
 * ids by name and type through Resources.getIdentifier in the app's own package.
 */
package com.fenranix.auth.utils;

import android.content.Context;
import android.util.Log;

import com.google.android.gms.ads.identifier.AdvertisingIdClient;
import com.google.android.gms.common.GooglePlayServicesNotAvailableException;
import com.google.android.gms.common.GooglePlayServicesRepairableException;

import java.io.IOException;

public class WecanUtil {

    /**
     * Stays null until getIdThread finishes; when the id is fetched on the background thread, code
     * that reads this right after the call may still see null.
     */
    public static String googleAAID = null;

    public static void getIdThread(Context context) {
        SharedPreferencesUtils sharedPreferencesUtils = new SharedPreferencesUtils(context);
        // A stored uuid is reused, so the advertising ID is fetched only while no uuid is saved.
        if (!StringUtils.isEmpty(sharedPreferencesUtils.getUuid())) {
            googleAAID = sharedPreferencesUtils.getUuid();
        } else {
            // Runs the lookup on its own thread because getAdvertisingIdInfo blocks and is not
            // allowed on the main thread.
            new Thread(new Runnable() {
                @Override
                public void run() {
                    try {
                        AdvertisingIdClient.Info adInfo = null;
                        try {
                            adInfo = AdvertisingIdClient.getAdvertisingIdInfo(context.getApplicationContext());
                        } catch (GooglePlayServicesRepairableException e) {
                            // A repairable error is only logged: adInfo stays null, so googleAAID
                            // becomes null and null is passed to setUuid.
                            Log.e("error", "message : " + e.getMessage());
                        }
                        googleAAID = adInfo != null ? adInfo.getId() : null;
                        sharedPreferencesUtils.setUuid(googleAAID);
                    } catch (IOException | GooglePlayServicesNotAvailableException e) {
                        // On these errors googleAAID and the stored uuid are left unchanged, so a
                        // later call tries the lookup again.
                        Log.e("error", "message : " + e.getMessage());
                    }
                }
            }).start();
        }
    }

    private static int resourcesID(Context context, String valueName, String resourcesType) {
        // getIdentifier returns 0 when no resource of that name and type exists in the package.
        return context.getResources().getIdentifier(valueName, resourcesType, context.getPackageName());
    }

    public static int getArray(Context context, String arrayID) {
        return context.getResources().getIdentifier(arrayID, "array", context.getPackageName());
    }

    public static int getColor(Context context, String ColorID) {
        return context.getResources().getIdentifier(ColorID, "color", context.getPackageName());
    }

    public static int getStyle(Context context, String StyleID) {
        return context.getResources().getIdentifier(StyleID, "style", context.getPackageName());
    }

    public static int getID(Context context, String id) {
        return context.getResources().getIdentifier(id, "id", context.getPackageName());
    }

    public static int getLayout(Context context, String layoutName) {
        return context.getResources().getIdentifier(layoutName, "layout", context.getPackageName());
    }

    public static String getStringFromXml(Context context, String valueName) {
        // If no string of that name exists the id is 0, and Context.getString then throws
        // Resources.NotFoundException.
        return context.getString(resourcesID(context, valueName, "string"));
    }

    public static int getIDFromDrawable(Context context, String valueName) {
        // Returns 0 rather than throwing when no drawable has that name.
        return resourcesID(context, valueName, "drawable");
    }

    public static int getIDFromAnim(Context context, String valueName) {
        return resourcesID(context, valueName, "anim");
    }
}
