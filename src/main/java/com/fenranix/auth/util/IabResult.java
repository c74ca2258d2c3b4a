package com.fenranix.auth.util;

/**
 * The outcome of an in-app billing operation: a response code of the Play billing service (0 is
 * success), or one of IabHelper's own negative codes, with a message.
 */
public class IabResult {
    private final int response;
    private final String message;

    public IabResult(int response, String message) {
        this.response = response;
        this.message = message + " (response: " + response + ")";
    }

    public boolean isSuccess() {
        return response == IabHelper.OK;
    }

    public boolean isFailure() {
        return !isSuccess();
    }

    @Override
    public String toString() {
        return "IabResult: " + message;
    }
}
