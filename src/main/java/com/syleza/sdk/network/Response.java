/*
 * Value returned by Request.send. message is the response body on success or an error description,
 * statusCode is the HTTP code or -1 when none was read, and isError marks failures, all linked
 * back to the originating request.
 */
package com.syleza.sdk.network;

public class Response {
    Request request;
    int statusCode;
    String message;
    boolean isError;

    Response(Request request, String message, int statusCode, boolean isError) {
        this.request = request;
        this.statusCode = statusCode;
        this.isError = isError;
        this.message = message;
    }

    public static Response create(Request request, String message, int statusCode, boolean isError) {
        return new Response(request, message, statusCode, isError);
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
