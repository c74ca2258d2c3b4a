/*
 * Collects request fields in a HashMap of strings under fixed snake_case keys, mirroring
 * JsonComponent but with a plain map and two extra keys, "mid" and "device_id". The constructor
 * always puts "platform" = "G" and "time" = current Unix seconds; each setter then puts one more
 * entry. Callers fill it through the setters and read the map from getMap.
 */
package com.fenranix.auth.utils;

import java.util.HashMap;

public class MapCommponent {

    private static final String MID = "mid";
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
    private static final String DEVICE_ID = "device_id";

    private HashMap<String, String> map;
    /**
     * Computed once at construction as milliseconds divided by 1000, so for example 1234567 ms
     * gives "1234".
     */
    private String currentTime = String.valueOf(System.currentTimeMillis() / 1000);

    public MapCommponent() {
        map = new HashMap<>();
        // Seeded in every instance, so the map is never empty and always carries platform and
        // time.
        map.put(PLATFORM, GOOGLE);
        map.put(TIME, currentTime);
    }

    public void setAccount(String account) {
        map.put(ACCOUNT, account);
    }

    public void setGameId(String gameId) {
        map.put(GAME_ID, gameId);
    }

    public void setNetwork(String network) {
        map.put(NETWORK, network);
    }

    public void setProductId(String productId) {
        map.put(PRODUCT_ID, productId);
    }

    /**
     * HashMap.put replaces any earlier value for the same key and accepts null, so an unset
     * argument is stored as a null entry rather than left out.
     */
    public void setSid(String sid) {
        map.put(SID, sid);
    }

    public void setStandAlone(String standAlone) {
        map.put(STAND_ALONE, standAlone);
    }

    public void setToAccount(String account) {
        map.put(TO_ACCOUNT, account);
    }

    public void setVerify(String verify) {
        map.put(VERIFY, verify);
    }

    public void setPassword(String password) {
        map.put(PASSWORD, password);
    }

    public void setUuid(String uuid) {
        map.put(UUID, uuid);
    }

    public void setFbId(String fbId) {
        map.put(FB_ID, fbId);
    }

    public void setFbToken(String fbToken) {
        map.put(FB_TOKEN, fbToken);
    }

    public void setGoogleId(String googleId) {
        map.put(GOOGLE_ID, googleId);
    }

    public void setGoogleToken(String googleToken) {
        map.put(GOOGLE_TOKEN, googleToken);
    }

    public void setMid(String mid) {
        map.put(MID, mid);
    }

    public void setMobile(String mobile) {
        map.put(MOBILE, mobile);
    }

    public void setCountryCode(String countryCode) {
        map.put(COUNTRY_CODE, countryCode);
    }

    public void setCode(String code) {
        map.put(CODE, code);
    }

    public void setExtra(String extra) {
        map.put(EXTRA, extra);
    }

    public void setDataSignature(String dataSignature) {
        map.put(DATA_SIGNATURE, dataSignature);
    }

    public void setPurchaseData(String purchaseData) {
        map.put(PURCHASE_DATA, purchaseData);
    }

    public void setDeviceId(String deviceId) {
        map.put(DEVICE_ID, deviceId);
    }

    /**
     * Reads the "time" entry from the map itself, so a change made to that key through the map
     * from getMap shows up here.
     */
    public String getTime() {
        return map.get(TIME);
    }

    /**
     * Returns the live map, not a copy; later setter calls and any changes the caller makes act on
     * the same map.
     */
    public HashMap<String, String> getMap() {
        return map;
    }
}
