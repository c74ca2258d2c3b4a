package com.fenranix.auth.model.callback;

/**
 * Failure payload for SuperSDKCallback.onFail. The code comes in as the server status text (or "-1").
 */
public class ErrorInfo {

    private final String errorCode;
    private final String errorString;

    public ErrorInfo(String errorCode, String errorString) {
        this.errorCode = errorCode;
        this.errorString = errorString;
    }

    /**
     * The code as a number; a code that is not a number reads as -1.
     */
    public int getErrorCode() {
        try {
            return Integer.parseInt(errorCode);
        } catch (NumberFormatException e) {
            return -1;
        }
    }

    public String getErrorString() {
        return errorString;
    }
}
