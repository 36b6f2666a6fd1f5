/*
 * Stand-in for OkGo 3.x's com.lzy.okgo.adapter.Call: what Request.adapt() returns.
 */
package com.lzy.okgo.adapter;

import com.lzy.okgo.model.Response;

public interface Call<T> {
    /**
     * Runs the request on the calling thread. Throws when no reply arrives or the body cannot be
     * converted; any HTTP reply, success or not, comes back as a Response.
     */
    Response<T> execute() throws Exception;
}
