/*
 * Stand-in for OkGo 3.x's com.lzy.okgo.model.Response: the converted body with the OkHttp reply.
 */
package com.lzy.okgo.model;

public final class Response<T> {
    private final T body;
    private final okhttp3.Response rawResponse;
    private final boolean successful;

    private Response(T body, okhttp3.Response rawResponse, boolean successful) {
        this.body = body;
        this.rawResponse = rawResponse;
        this.successful = successful;
    }

    public static <T> Response<T> success(T body, okhttp3.Response rawResponse) {
        return new Response<>(body, rawResponse, true);
    }

    /**
     * rawResponse is null when no reply arrived.
     */
    public static <T> Response<T> error(okhttp3.Response rawResponse) {
        return new Response<>(null, rawResponse, false);
    }

    /**
     * The HTTP status, or -1 when no reply arrived.
     */
    public int code() {
        return rawResponse == null ? -1 : rawResponse.code();
    }

    public T body() {
        return body;
    }

    public okhttp3.Response getRawResponse() {
        return rawResponse;
    }

    public boolean isSuccessful() {
        return successful;
    }
}
