/*
 * Wraps two private SharedPreferences files: "wecan_sdk" for login and session values (ids,
 * tokens, password, login type, payment, uuid) and "sp_first_login" for country code and the last
 * login account and mobile. Each setter writes one key and saves with apply(); each getter reads
 * it back, with "" or false when the key was never set. clear() empties only the first file, so
 * the three values kept in the second file survive it. LoginType lists the allowed login type
 * strings for compile-time checks.
 */
package com.fenranix.auth.utils;

import android.content.Context;
import android.content.SharedPreferences;
import android.support.annotation.NonNull;
import android.support.annotation.StringDef;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

public class SharedPreferencesUtils {

    private static final String SP_NAME = "wecan_sdk";
    /**
     * Kept in a separate file from SP_NAME so that clear() does not remove the values stored here.
     */
    private static final String SP_FIRST_LOGIN = "sp_first_login";

    private static final String SID = "sid";
    private static final String UUID = "uuid";
    private static final String MOBILE = "mobile";
    private static final String PASSWORD = "password";
    private static final String GOOGLE_ID = "google_id";
    private static final String GOOGLE_TOKEN = "google_token";
    private static final String FACEBOOK_ID = "facebook_id";
    private static final String FACEBOOK_TOKEN = "facebook_token";
    private static final String MID = "mid";
    private static final String DECRYPT_ACCOUNT = "decrypt_account";
    private static final String LAST_LOGIN_ACCOUNT = "last_login_account";
    private static final String LAST_LOGIN_MOBILE = "last_login_mobile";

    private static final String COUNTRY_CODE = "country_code";
    private static final String IS_AUTO_LOGIN = "is_auto_login";
    private static final String PLATFORM_ACCOUNT = "platform_account";
    private static final String GAME_ACCOUNT = "game_account";
    private static final String LOGIN_TYPE = "login_type";
    private static final String PAYMENT = "payment";

    private SharedPreferences mSharedPreferences;
    private SharedPreferences mPrefFirstLogin;
    /**
     * Both editors are created once in the constructor and reused by every setter; apply() updates
     * memory at once and writes to disk in the background.
     */
    private SharedPreferences.Editor mEditor;
    private SharedPreferences.Editor mEditorFirstLogin;

    public SharedPreferencesUtils(@NonNull Context context) {
        // MODE_PRIVATE limits the file to this app; the same name used anywhere else in the app
        // opens the same stored data.
        mSharedPreferences = context.getSharedPreferences(SP_NAME, Context.MODE_PRIVATE);
        mPrefFirstLogin = context.getSharedPreferences(SP_FIRST_LOGIN, Context.MODE_PRIVATE);
        mEditor = mSharedPreferences.edit();
        mEditorFirstLogin = mPrefFirstLogin.edit();
    }

    //Setting is auto-login
    public void setIsAutoLogin(boolean isAutoLogin) {
        mEditor.putBoolean(IS_AUTO_LOGIN, isAutoLogin).apply();
    }

    //Get is auto-login
    public boolean isAutoLogin() {
        // Returns false when the flag was never written.
        return mSharedPreferences.getBoolean(IS_AUTO_LOGIN, false);
    }

    //Setting platform account
    public void setPlatformAccount(String account) {
        mEditor.putString(PLATFORM_ACCOUNT, account).apply();
    }

    //Get platform account
    public String getPlatAccount() {
        // An empty string is returned both when nothing was stored and when "" was stored; callers
        // cannot tell those two apart.
        return mSharedPreferences.getString(PLATFORM_ACCOUNT, "");
    }

    //Setting game account
    public void setGameAccount(String gameAccount) {
        mEditor.putString(GAME_ACCOUNT, gameAccount).apply();
    }

    //Get game account
    public String getGameAccount() {
        return mSharedPreferences.getString(GAME_ACCOUNT, "");
    }

    //Setting type of login account
    public void setLoginType(String loginType) {
        mEditor.putString(LOGIN_TYPE, loginType).apply();
    }

    //Get type of login account
    public String getLoginType() {
        return mSharedPreferences.getString(LOGIN_TYPE, "");
    }

    //Setting password
    public void setPassword(String password) {
        mEditor.putString(PASSWORD, password).apply();
    }

    //Get password
    public String getPassword() {
        return mSharedPreferences.getString(PASSWORD, "");
    }

    //Setting phone
    public void setPhone(String phone) {
        mEditor.putString(MOBILE, phone).apply();
    }

    //Get phone
    public String getPhone() {
        return mSharedPreferences.getString(MOBILE, "");
    }

    //Setting country code
    public void setCountryCode(String code) {
        // Stored in the first-login file, unlike most values here, so it is not removed by
        // clear().
        mEditorFirstLogin.putString(COUNTRY_CODE, code).apply();
    }

    //Get country code
    public String getCountryCode() {
        return mPrefFirstLogin.getString(COUNTRY_CODE, "");
    }

    //Setting Google token
    public void setGoogleToken(String googleToken) {
        mEditor.putString(GOOGLE_TOKEN, googleToken).apply();
    }

    //Setting Google ID
    public void setGoogleId(String googleId) {
        mEditor.putString(GOOGLE_ID, googleId).apply();
    }

    //Get Google ID
    public String getGoogleId() {
        return mSharedPreferences.getString(GOOGLE_ID, "");
    }

    //Setting Facebook ID
    public void setFacebookId(String fbId) {
        mEditor.putString(FACEBOOK_ID, fbId).apply();
    }

    //Get Facebook ID
    public String getFacebookId() {
        return mSharedPreferences.getString(FACEBOOK_ID, "");
    }

    //Setting M-ID
    public void setMid(String mId) {
        mEditor.putString(MID, mId).apply();
    }

    //Get M-ID
    public String getMid() {
        return mSharedPreferences.getString(MID, "");
    }

    //Setting S-ID
    public void setSid(String sid) {
        mEditor.putString(SID, sid).apply();
    }

    //Get S-ID
    public String getSid() {
        return mSharedPreferences.getString(SID, "");
    }

    //Setting decrypt account
    public void setDecryptAccount(String decryptAccount) {
        mEditor.putString(DECRYPT_ACCOUNT, decryptAccount).apply();
    }

    //Get decrypt account
    public String getDecryptAccount() {
        return mSharedPreferences.getString(DECRYPT_ACCOUNT, "");
    }

    //Setting last login account
    public void setLastLoginAccount(String lastLoginAccount) {
        // Goes to the first-login file, so the last login account stays after clear().
        mEditorFirstLogin.putString(LAST_LOGIN_ACCOUNT, lastLoginAccount).apply();
    }

    //Get last login account
    public String getLastLoginAccount() {
        return mPrefFirstLogin.getString(LAST_LOGIN_ACCOUNT, "");
    }

    //Setting last login mobile
    public void setLastLoginMobile(String lastLoginMobile) {
        // Also kept in the first-login file and so also survives clear().
        mEditorFirstLogin.putString(LAST_LOGIN_MOBILE, lastLoginMobile).apply();
    }

    //Get last login mobile
    public String getLastLoginMobile() {
        return mPrefFirstLogin.getString(LAST_LOGIN_MOBILE, "");
    }

    //Setting payment
    public void setPayment(String payment) {
        mEditor.putString(PAYMENT, payment).apply();
    }

    //Get payment
    public String getPayment() {
        return mSharedPreferences.getString(PAYMENT, "");
    }

    //Setting facebook token
    public void setFacebookToken(String fbToken) {
        mEditor.putString(FACEBOOK_TOKEN, fbToken).apply();
    }

    //Get facebook token
    public String getFacebookToken() {
        return mSharedPreferences.getString(FACEBOOK_TOKEN, "");
    }

    //Get uuid
    public String getUuid() {
        return mSharedPreferences.getString(UUID, "");
    }

    //Setting uuid
    public void setUuid(String uuid) {
        mEditor.putString(UUID, uuid).apply();
    }

    //Clear all of data
    public void clear() {
        // Empties only the "wecan_sdk" file; country code, last login account and last login
        // mobile in the first-login file stay.
        mEditor.clear().apply();
    }

    /**
     * Source retention means this exists only for lint checks on parameters annotated with it; at
     * runtime a login type is an ordinary String such as "Guest". The stored strings differ in
     * case ("Facebook" versus "mobile"), and exact string matching depends on that spelling.
     */
    @Retention(RetentionPolicy.SOURCE)
    @StringDef(
            value = {
                    LoginType.FACEBOOK,
                    LoginType.GOOGLE_PLAY_GAME,
                    LoginType.GOOGLE,
                    LoginType.GUEST,
                    LoginType.WECAN,
                    LoginType.MOBILE
            }
    )
    public @interface LoginType {
        String FACEBOOK = "Facebook";
        String GOOGLE_PLAY_GAME = "google_play_game";
        String GOOGLE = "Google";
        String GUEST = "Guest";
        String WECAN = "wecan";
        String MOBILE = "mobile";
    }
}
