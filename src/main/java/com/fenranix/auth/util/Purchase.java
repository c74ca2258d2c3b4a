/*
 * Parses the JSON once for the product id and the token, and keeps the raw text and the signature
 * unchanged so they can be checked again or sent on.
 */
package com.fenranix.auth.util;

import org.json.JSONException;
import org.json.JSONObject;

/** One purchase as the Play billing service reports it: its JSON data and the signature IabHelper has checked. */
public class Purchase {
    private final String originalJson;
    private final String signature;
    private final String sku;
    private final String token;

    public Purchase(String jsonPurchaseInfo, String signature) throws JSONException {
        JSONObject json = new JSONObject(jsonPurchaseInfo);
        this.originalJson = jsonPurchaseInfo;
        this.signature = signature;
        // A missing productId throws JSONException, so a Purchase cannot exist without a product
        // id.
        this.sku = json.getString("productId");
        // optString gives an empty string when the token is missing, and consumeAsync rejects that
        // before calling the service.
        this.token = json.optString("purchaseToken");
    }

    public String getSku() {
        return sku;
    }

    public String getToken() {
        return token;
    }

    public String getOriginalJson() {
        return originalJson;
    }

    public String getSignature() {
        return signature;
    }

    @Override
    public String toString() {
        return "Purchase:" + originalJson;
    }
}
