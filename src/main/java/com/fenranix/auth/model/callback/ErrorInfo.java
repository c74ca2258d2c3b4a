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

    public int getErrorCode() {
        return Integer.parseInt(errorCode);
    }

    public String getErrorString() {
        return errorString;
    }
}
