/*
 * Holds two maps keyed by product id, filled by IabHelper during a query and read by the caller
 * afterwards, and adding a second entry for the same id replaces the first.
 */
package com.fenranix.auth.util;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/** What an inventory query found: the owned purchases and the product details, by product id. */
public class Inventory {
    private final Map<String, SkuDetails> skuDetails = new HashMap<>();
    private final Map<String, Purchase> purchases = new HashMap<>();

    /**
     * Returns null when the query did not return this product.
     */
    public SkuDetails getSkuDetails(String sku) {
        return skuDetails.get(sku);
    }

    public Purchase getPurchase(String sku) {
        return purchases.get(sku);
    }

    List<String> getOwnedSkus() {
        // Returns a copy, so changing the returned list does not touch the map.
        return new ArrayList<>(purchases.keySet());
    }

    void addSkuDetails(SkuDetails details) {
        skuDetails.put(details.getSku(), details);
    }

    void addPurchase(Purchase purchase) {
        purchases.put(purchase.getSku(), purchase);
    }
}
