package com.syleza.sdk;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.provider.Settings;
import android.util.Patterns;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class AccountUtils {

    /** The device's Android id; null while the device has none. */
    static String getDeviceId(Context context) {
        return Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
    }

    /** {"verCode": int, "verName": String} of this app; empty if the package cannot be read. */
    static JSONObject getAppInfo(Context context) throws JSONException {
        JSONObject info = new JSONObject();
        try {
            PackageInfo packageInfo = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
            info.put("verCode", packageInfo.versionCode);
            info.put("verName", packageInfo.versionName);
        } catch (PackageManager.NameNotFoundException e) {
            SdkUtils.log(LogLevel.DEBUG, "AccountUtils", "package not found : %s", e);
        }
        return info;
    }

    /** The names of the device's accounts that are email addresses (needs GET_ACCOUNTS). */
    static String[] getAccountEmails(Context context) {
        List<String> emails = new ArrayList<>();
        for (Account account : AccountManager.get(context).getAccounts()) {
            if (Patterns.EMAIL_ADDRESS.matcher(account.name).matches()) {
                emails.add(account.name);
            }
        }
        return emails.toArray(new String[0]);
    }
}
