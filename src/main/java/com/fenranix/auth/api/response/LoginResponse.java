/*
 * Gson maps a login reply here: the status and message, the session text, and the nested "info"
 * object parsed as Info. Any field missing from the JSON stays null, or 0 for the status.
 */
package com.fenranix.auth.api.response;

import com.google.gson.annotations.SerializedName;

public class LoginResponse {
    @SerializedName("status")
    private int responseStatus;
    @SerializedName("message")
    private String responseMessage;
    @SerializedName("session")
    private String responseSession;
    @SerializedName("info")
    private Info infoData;

    public Info getInfoData() {
        return infoData;
    }

    public String getResponseSession() {
        return responseSession;
    }

    public int getResponseStatus() {
        return responseStatus;
    }

    public String getResponseMessage() {
        return responseMessage;
    }
}
