/*
 * Stand-in for OkGo 3.x's com.lzy.okgo.request.base.Request: the common part of GetRequest and
 * PostRequest. It builds an OkHttp request and runs it on OkGo's client, on the calling thread
 * (adapt().execute()) or in the background with the result delivered on the main thread
 * (execute(Callback)). A failed connection is tried again retryCount times.
 */
package com.lzy.okgo.request.base;

import com.lzy.okgo.OkGo;
import com.lzy.okgo.adapter.Call;
import com.lzy.okgo.callback.Callback;
import com.lzy.okgo.convert.Converter;
import com.lzy.okgo.model.HttpParams;
import com.lzy.okgo.model.Response;

import java.io.IOException;

public abstract class Request<T, R extends Request<T, R>> {
    protected final String url;
    protected final HttpParams params = new HttpParams();
    private Converter<T> converter;
    private int retryCount = 3;

    protected Request(String url) {
        this.url = url;
    }

    protected abstract okhttp3.Request buildRequest();

    @SuppressWarnings("unchecked")
    private R self() {
        return (R) this;
    }

    public R params(String key, String value, boolean... isReplace) {
        params.put(key, value, isReplace);
        return self();
    }

    public R converter(Converter<T> converter) {
        this.converter = converter;
        return self();
    }

    public R retryCount(int retryCount) {
        this.retryCount = retryCount;
        return self();
    }

    public Call<T> adapt() {
        return new Call<T>() {
            @Override
            public Response<T> execute() throws Exception {
                okhttp3.Call call = OkGo.getInstance().getOkHttpClient().newCall(buildRequest());
                for (int tries = 0; ; tries++) {
                    try (okhttp3.Response raw = call.execute()) {
                        if (!raw.isSuccessful()) {
                            return Response.error(raw);
                        }
                        try {
                            return Response.success(converter.convertResponse(raw), raw);
                        } catch (Exception | Error e) {
                            throw e;
                        } catch (Throwable e) {
                            throw new IOException(e);
                        }
                    } catch (IOException e) {
                        if (tries >= retryCount || call.isCanceled()) {
                            throw e;
                        }
                        call = call.clone();
                    }
                }
            }
        };
    }

    /**
     * The callback converts the body and is told the result on the main thread.
     */
    public void execute(final Callback<T> callback) {
        okhttp3.Call call;
        try {
            call = OkGo.getInstance().getOkHttpClient().newCall(buildRequest());
        } catch (RuntimeException e) {
            deliver(callback, Response.<T>error(null));
            return;
        }
        enqueue(call, callback, retryCount);
    }

    private void enqueue(okhttp3.Call call, final Callback<T> callback, final int retriesLeft) {
        call.enqueue(new okhttp3.Callback() {
            @Override
            public void onFailure(okhttp3.Call call, IOException e) {
                if (retriesLeft > 0 && !call.isCanceled()) {
                    enqueue(call.clone(), callback, retriesLeft - 1);
                } else {
                    deliver(callback, Response.<T>error(null));
                }
            }

            @Override
            public void onResponse(okhttp3.Call call, okhttp3.Response raw) {
                Response<T> response;
                try {
                    response = raw.isSuccessful() ? Response.success(callback.convertResponse(raw), raw) : Response.<T>error(raw);
                } catch (Throwable e) {
                    response = Response.error(raw);
                } finally {
                    raw.close();
                }
                deliver(callback, response);
            }
        });
    }

    private void deliver(final Callback<T> callback, final Response<T> response) {
        OkGo.getInstance().runOnMain(new Runnable() {
            @Override
            public void run() {
                if (response.isSuccessful()) {
                    callback.onSuccess(response);
                } else {
                    callback.onError(response);
                }
            }
        });
    }
}
