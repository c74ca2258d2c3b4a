package com.syleza.sdk.network;

/**
 * Result of one send. On failure the message holds the exception name or text, not a server body,
 * and the status may be -1.
 */
public class Response2 {
    Request request;
    int statusCode;
    String message;
    boolean isError;

    Response2(Request request, String message, int statusCode, boolean isError) {
        this.request = request;
        this.statusCode = statusCode;
        this.isError = isError;
        this.message = message;
    }

    public static Response2 create(Request request, String message, int statusCode, boolean isError) {
        return new Response2(request, message, statusCode, isError);
    }

    public Request getRequest() {
        return request;
    }

    public int getStatusCode() {
        return statusCode;
    }

    public boolean isError() {
        return isError;
    }

    public String getMessage() {
        return message;
    }
}
