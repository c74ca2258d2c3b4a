/*
 * Builds a Gson JsonObject of request fields, one property per setter, under fixed snake_case
 * keys. The constructor always seeds "platform" with "G" and "time" with the current Unix time in
 * seconds. Callers create an instance, call the setters for the fields they need, then take the
 * object from getJsonObject. Because JsonObject keys are unique, calling a setter twice keeps only
 * the last value.
 */
package com.fenranix.auth.utils;

import com.google.gson.JsonObject;

public class JsonComponent {

    private static final String SID = "sid";
    private static final String GAME_ID = "game_id";
    private static final String ACCOUNT = "account";
    private static final String NETWORK = "network";
    private static final String TO_ACCOUNT = "to_account";
    private static final String PASSWORD = "password";
    private static final String VERIFY = "verify";
    private static final String UUID = "uuid";
    private static final String FB_ID = "fb_id";
    private static final String FB_TOKEN = "fb_token";
    private static final String GOOGLE_ID = "google_id";
    private static final String GOOGLE_TOKEN = "google_token";
    private static final String MOBILE = "mobile";
    private static final String COUNTRY_CODE = "country";
    private static final String CODE = "code";
    private static final String EXTRA = "extra";
    private static final String STAND_ALONE = "standalone";
    private static final String PRODUCT_ID = "product_id";
    private static final String PLATFORM = "platform";
    private static final String GOOGLE = "G";
    private static final String PURCHASE_DATA = "inapp_purchase_data";
    private static final String DATA_SIGNATURE = "inapp_data_signature";
    private static final String TIME = "time";

    /**
     * Seconds since the epoch, taken once when the instance is created; for example 1234567 ms
     * becomes "1234" through integer division before conversion to a string.
     */
    private String currentTime = String.valueOf(System.currentTimeMillis() / 1000);
    private JsonObject jsonObject;

    public JsonComponent() {
        jsonObject = new JsonObject();
        // Every object built here starts with these two properties, whether or not any setter is
        // called.
        jsonObject.addProperty(PLATFORM, GOOGLE);
        jsonObject.addProperty(TIME, currentTime);
    }

    public void setGameId(String gameId) {
        jsonObject.addProperty(GAME_ID, gameId);
    }

    public void setAccount(String account) {
        jsonObject.addProperty(ACCOUNT, account);
    }

    public void setPassword(String password) {
        jsonObject.addProperty(PASSWORD, password);
    }

    public void setVerify(String verify) {
        jsonObject.addProperty(VERIFY, verify);
    }

    public void setFbId(String fbId) {
        jsonObject.addProperty(FB_ID, fbId);
    }

    public void setFbToken(String fbToken) {
        jsonObject.addProperty(FB_TOKEN, fbToken);
    }

    public void setGoogleId(String googleId) {
        jsonObject.addProperty(GOOGLE_ID, googleId);
    }

    public void setUuid(String uuid) {
        jsonObject.addProperty(UUID, uuid);
    }

    public void setGoogleToken(String token) {
        jsonObject.addProperty(GOOGLE_TOKEN, token);
    }

    public void setMobile(String mobile) {
        jsonObject.addProperty(MOBILE, mobile);
    }

    public void setCountryCode(String code) {
        jsonObject.addProperty(COUNTRY_CODE, code);
    }

    public void setCode(String code) {
        jsonObject.addProperty(CODE, code);
    }

    public void setExtra(String extra) {
        jsonObject.addProperty(EXTRA, extra);
    }

    public void setPurchaseData(String purchaseData) {
        jsonObject.addProperty(PURCHASE_DATA, purchaseData);
    }

    public void setDataSignature(String dataSignature) {
        jsonObject.addProperty(DATA_SIGNATURE, dataSignature);
    }

    public void setProductId(String productId) {
        jsonObject.addProperty(PRODUCT_ID, productId);
    }

    public void setSid(String sid) {
        jsonObject.addProperty(SID, sid);
    }

    /**
     * Writes under "to_account", separate from the "account" key used by setAccount, so both can
     * be present at once.
     */
    public void setToAccount(String account) {
        jsonObject.addProperty(TO_ACCOUNT, account);
    }

    /**
     * Returns the value captured at construction, even after setCurrentTime has replaced the
     * "time" property in the JSON.
     */
    public String getCurrentTime() {
        return currentTime;
    }

    /**
     * Overwrites only the "time" property in the JSON; the currentTime field and getCurrentTime
     * keep the original value.
     */
    public void setCurrentTime(String CurrentTime) {
        jsonObject.addProperty(TIME, CurrentTime);
    }

    public void setNetwork(String network) {
        jsonObject.addProperty(NETWORK, network);
    }

    public void setStandAlone(String standAlone) {
        jsonObject.addProperty(STAND_ALONE, standAlone);
    }

    /**
     * Returns the live object rather than a copy, so setter calls made after this still change
     * what the caller holds.
     */
    public JsonObject getJsonObject() {
        return jsonObject;
    }
}
