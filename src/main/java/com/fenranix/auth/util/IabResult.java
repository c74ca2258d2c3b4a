package com.fenranix.auth.util;

/**
 * The outcome of an in-app billing operation: a response code of the Play billing service (0 is
 * success), or one of IabHelper's own negative codes, with a message.
 */
public class IabResult {
    private static final String[] SERVICE_CODES = {"OK", "User canceled", "Service unavailable",
            "Billing unavailable", "Item unavailable", "Developer error", "Error", "Item already owned",
            "Item not owned"};

    private final int response;
    private final String message;

    public IabResult(int response, String message) {
        this.response = response;
        this.message = message + " (response: " + describe(response) + ")";
    }

    static String describe(int code) {
        if (code >= 0 && code < SERVICE_CODES.length) {
            return code + ":" + SERVICE_CODES[code];
        }
        return code + ":" + (code <= IabHelper.ERROR_REMOTE && code >= IabHelper.ERROR_MISSING_TOKEN
                ? IabHelper.ERROR_NAMES[IabHelper.ERROR_REMOTE - code] : "Unknown");
    }

    public int getResponse() {
        return response;
    }

    public String getMessage() {
        return message;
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
