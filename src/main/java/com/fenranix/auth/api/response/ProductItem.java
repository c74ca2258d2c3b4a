/*
 * Gson target for one product in a product list, holding its id and its price, both kept as text
 * exactly as they are sent.
 */
package com.fenranix.auth.api.response;

import com.google.gson.annotations.SerializedName;

public class ProductItem {
    @SerializedName("product_id")
    private String productId;
    @SerializedName("real_money")
    private String realMoney;

    public String getProductId() {
        return productId;
    }

    public String getRealMoney() {
        return realMoney;
    }
}
