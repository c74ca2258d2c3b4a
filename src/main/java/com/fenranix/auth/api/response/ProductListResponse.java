/*
 * Gson maps the product list reply here: the status, the message and the "productlist" array, with
 * each element parsed as ProductItem. When the array is absent, getProductItemList returns null
 * rather than an empty list.
 */
package com.fenranix.auth.api.response;

import com.google.gson.annotations.SerializedName;

import java.util.List;

public class ProductListResponse {
    @SerializedName("status")
    private int responseStatus;
    @SerializedName("message")
    private String responseMessage;
    @SerializedName("productlist")
    private List<ProductItem> productItemList;

    public int getResponseStatus() {
        return responseStatus;
    }

    public List<ProductItem> getProductItemList() {
        return productItemList;
    }

    public String getResponseMessage() {
        return responseMessage;
    }
}
