package com.selvetix.htkjtrip.corpfoundation.http;

/**
 * The envelope {"response": {...}} of the H5 site's API answers.
 */
public class NetworkResponse<T> {
    private T response;

    public T getResponse() {
        return response;
    }
}
