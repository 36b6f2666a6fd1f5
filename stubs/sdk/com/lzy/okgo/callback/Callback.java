/*
 * Stand-in for OkGo 3.x's com.lzy.okgo.callback.Callback: converts the reply and receives the result
 * on the main thread.
 */
package com.lzy.okgo.callback;

import com.lzy.okgo.convert.Converter;
import com.lzy.okgo.model.Response;

public interface Callback<T> extends Converter<T> {
    /**
     * A 2xx reply whose body was converted.
     */
    void onSuccess(Response<T> response);

    /**
     * No reply (code() is -1), a non-2xx reply (body() is null), or a body that failed to convert.
     */
    void onError(Response<T> response);
}
