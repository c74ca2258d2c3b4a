/*
 * Gson target for a reply that carries only a numeric "status" and a "message" text, both
 * read-only after parsing.
 */
package com.fenranix.auth.api.response;

import com.google.gson.annotations.SerializedName;

public class GetData {
    @SerializedName("status")
    private int status;
    @SerializedName("message")
    private String message;

    public int getStatus() {
        return status;
    }

    public String getMessage() {
        return message;
    }
}
