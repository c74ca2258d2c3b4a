package com.fenranix.auth.util;

import org.json.JSONException;
import org.json.JSONObject;

/** One purchase as the Play billing service reports it: its JSON data, whose signature IabHelper has checked. */
public class Purchase {
    private final String originalJson;
    private final String sku;
    private final String token;

    public Purchase(String jsonPurchaseInfo) throws JSONException {
        JSONObject json = new JSONObject(jsonPurchaseInfo);
        this.originalJson = jsonPurchaseInfo;
        this.sku = json.getString("productId");
        this.token = json.optString("purchaseToken");
    }

    public String getSku() {
        return sku;
    }

    public String getToken() {
        return token;
    }

    @Override
    public String toString() {
        return "Purchase:" + originalJson;
    }
}
