/*
 * Stand-in for OkGo 3.x's com.lzy.okgo.callback.StringCallback: a callback whose body is text.
 */
package com.lzy.okgo.callback;

import com.lzy.okgo.convert.StringConvert;
import com.lzy.okgo.model.Response;

public abstract class StringCallback implements Callback<String> {
    private final StringConvert convert = new StringConvert();

    @Override
    public String convertResponse(okhttp3.Response response) throws Throwable {
        return convert.convertResponse(response);
    }

    @Override
    public void onError(Response<String> response) {
    }
}
