package com.selvetix.htkjtrip.corpfoundation.http;

/**
 * The envelope of the API's answers: {"code": 0, "message": "...", "data": {...}}. Code 0 is
 * success; TravelHTTPClient.asyncRequest hands on data.
 */
public class BaseResponse<T> {
    public static final int CODE_SUCCESS = 0;

    private int code;
    private String message;
    private T data;

    public int getCode() {
        return code;
    }

    public String getMessage() {
        return message;
    }

    public T getData() {
        return data;
    }

    public boolean isSuccess() {
        return code == CODE_SUCCESS;
    }
}
