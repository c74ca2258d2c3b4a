/*
 * Plain data holder for a callback: a callback type, a session, product info and a list of
 * ProductItem. The constructors set the type alone or the type with a session; productInfo and
 * data can only be set through their setters.
 */
package com.fenranix.auth.model.callback;

import com.fenranix.auth.api.response.ProductItem;

import java.util.List;

public class Info {

    private String callbackType;
    private String session;
    private ProductInfo productInfo;
    private List<ProductItem> data;

    public Info() {}

    public Info(String callbackType) {
        this.callbackType = callbackType;
    }

    public Info(String callbackType, String session) {
        this.callbackType = callbackType;
        this.session = session;
    }

    public String getCallbackType() {
        return callbackType;
    }

    public void setCallbackType(String callbackType) {
        this.callbackType = callbackType;
    }

    public String getSession() {
        return session;
    }

    public void setSession(String session) {
        this.session = session;
    }

    public ProductInfo getProductInfo() {
        return productInfo;
    }

    public void setProductInfo(ProductInfo productInfo) {
        this.productInfo = productInfo;
    }

    public List<ProductItem> getData() {
        return data;
    }

    /**
     * Keeps the caller's list reference as is, so later changes to that list also show through
     * getData.
     */
    public void setData(List<ProductItem> data) {
        this.data = data;
    }
}
