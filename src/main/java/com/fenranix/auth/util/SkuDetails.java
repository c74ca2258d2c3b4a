/*
 * Reads one product-details JSON entry once, in the constructor, and keeps four of its fields as
 * text.
 */
package com.fenranix.auth.util;

import org.json.JSONException;
import org.json.JSONObject;

/** A product's details as the Play billing service lists them. */
public class SkuDetails {
    private final String sku;
    private final String title;
    private final String description;
    private final String price;

    public SkuDetails(String json) throws JSONException {
        JSONObject details = new JSONObject(json);
        // Only productId is required here, and a missing one throws JSONException.
        this.sku = details.getString("productId");
        // A missing title, description or price becomes an empty string rather than null.
        this.title = details.optString("title");
        this.description = details.optString("description");
        this.price = details.optString("price");
    }

    public String getSku() {
        return sku;
    }

    public String getTitle() {
        return title;
    }

    public String getDescription() {
        return description;
    }

    public String getPrice() {
        return price;
    }
}
