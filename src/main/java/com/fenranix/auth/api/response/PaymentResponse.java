/*
 * Gson-mapped payment reply: JSON keys message, paymentlist and status fill the three private
 * fields, which are exposed only through getters, with no setters or validation.
 */
package com.fenranix.auth.api.response;

import com.google.gson.annotations.SerializedName;

import java.util.List;

public class PaymentResponse {
    @SerializedName("message")
    private String msg;
    @SerializedName("paymentlist")
    private List<PaymentItem> paymentList;

    @SerializedName("status")
    private int responseStatus;

    public int getResponseStatus() {
        return responseStatus;
    }

    public String getMsg() {
        return msg;
    }

    public List<PaymentItem> getPaymentList() {
        return paymentList;
    }
}
