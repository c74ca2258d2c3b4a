/*
 * Gson maps the common "status" and "message" fields of a JSON reply to this class, and any other
 * fields in the reply are ignored.
 */
package com.fenranix.auth.api.response;

import com.google.gson.annotations.SerializedName;

public class CommonResponse {
    @SerializedName("status")
    private int responseStatus;
    @SerializedName("message")
    private String responseMessage;

    public int getResponseStatus() {
        return responseStatus;
    }

    public String getResponseMessage() {
        return responseMessage;
    }
}
