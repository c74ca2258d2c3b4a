/*
 * Gson target for a reply with the usual status and message plus a "mobile" text, and each field
 * stays null, or 0 for the status, when the reply leaves it out.
 */
package com.fenranix.auth.api.response;

import com.google.gson.annotations.SerializedName;

public class IsAuthResponse {
    @SerializedName("status")
    private int responseStatus;
    @SerializedName("message")
    private String responseMessage;
    @SerializedName("mobile")
    private String responsemobile;

    public String getResponsemobile() {
        return responsemobile;
    }

    public int getResponseStatus() {
        return responseStatus;
    }

    public String getResponseMessage() {
        return responseMessage;
    }
}
