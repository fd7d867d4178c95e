// A small working replacement of the Fast Android Networking library (com.androidnetworking), written from the app's calls.
package com.androidnetworking.error;

import okhttp3.Response;

/** A failed request: no connection, a non-2xx answer, or a body that would not parse. */
public class ANError extends Exception {
    private final String errorDetail;
    private Response response;
    private String errorBody;
    private int errorCode;

    public ANError(Throwable cause, String errorDetail) {
        super(cause);
        this.errorDetail = errorDetail;
    }

    public ANError(Response response, String errorBody) {
        super("HTTP " + response.code() + " " + response.message());
        this.errorDetail = "responseFromServerError";
        this.response = response;
        this.errorBody = errorBody;
        this.errorCode = response.code();
    }

    public String getErrorBody() {
        return errorBody;
    }

    public int getErrorCode() {
        return errorCode;
    }

    public String getErrorDetail() {
        return errorDetail;
    }

    public Response getResponse() {
        return response;
    }
}
