/*
 * Gson fills both fields from the "info" object of a login reply, and is_guest arrives as text
 * rather than as a boolean.
 */
package com.fenranix.auth.api.response;

import com.google.gson.annotations.SerializedName;

/**
 * The member part of a login reply.
 */
public class Info {
    @SerializedName("member_account")
    private String memberAccount;
    @SerializedName("is_guest")
    private String isGuest;

    public String getMemberAccount() {
        return memberAccount;
    }

    public String getIsGuest() {
        return isGuest;
    }
}
