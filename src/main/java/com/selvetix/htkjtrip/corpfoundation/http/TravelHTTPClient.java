package com.selvetix.htkjtrip.corpfoundation.http;

import com.selvetix.htkjtrip.corpfoundation.base.Config;
import com.selvetix.htkjtrip.corpfoundation.base.CorpContextHolder;
import com.selvetix.htkjtrip.corpfoundation.logger.CorpLog;

import java.util.concurrent.TimeUnit;

import okhttp3.OkHttpClient;
import okhttp3.ResponseBody;
import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;
import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;

/**
 * The Retrofit client of the app's API (base URL Config.BASE_URL unless setBaseUrl points it
 * elsewhere). Requests run on OkHttp's threads; callbacks are posted to the main thread.
 */
public class TravelHTTPClient {
    private static final String TAG = "TravelHTTPClient";
    private static final long TIMEOUT_SECONDS = 30;

    private static String baseUrl = Config.BASE_URL;
    private static TravelHTTPClient instance;

    private final Retrofit retrofit;

    private TravelHTTPClient(String baseUrl) {
        OkHttpClient client = new OkHttpClient.Builder()
                .connectTimeout(TIMEOUT_SECONDS, TimeUnit.SECONDS)
                .readTimeout(TIMEOUT_SECONDS, TimeUnit.SECONDS)
                .writeTimeout(TIMEOUT_SECONDS, TimeUnit.SECONDS)
                .build();
        retrofit = new Retrofit.Builder()
                .baseUrl(baseUrl)
                .client(client)
                .addConverterFactory(GsonConverterFactory.create())
                .build();
    }

    public static synchronized TravelHTTPClient getInstance() {
        if (instance == null) {
            instance = new TravelHTTPClient(baseUrl);
        }
        return instance;
    }

    /**
     * Points later requests at another base URL (ending with "/").
     */
    public static synchronized void setBaseUrl(String url) {
        baseUrl = url;
        instance = null;
    }

    public static synchronized String getBaseUrl() {
        return baseUrl;
    }

    public Retrofit getRetrofit() {
        return retrofit;
    }

    /**
     * Hands the envelope's data to onResponse when the HTTP call succeeds and the envelope's code
     * is success; anything else reaches onFailure.
     */
    public <T> void asyncRequest(Call<BaseResponse<T>> call, final HttpClientCallBack callBack) {
        call.enqueue(new Callback<BaseResponse<T>>() {
            @Override
            public void onResponse(Call<BaseResponse<T>> call, Response<BaseResponse<T>> response) {
                BaseResponse<T> body = response.body();
                if (!response.isSuccessful() || body == null) {
                    failure(callBack, "HTTP " + response.code() + " " + call.request().url());
                } else if (!body.isSuccess()) {
                    failure(callBack, body.getMessage() == null ? "code " + body.getCode() : body.getMessage());
                } else {
                    success(callBack, body.getData());
                }
            }

            @Override
            public void onFailure(Call<BaseResponse<T>> call, Throwable t) {
                failure(callBack, String.valueOf(t.getMessage()));
            }
        });
    }

    /**
     * Hands the whole response body to onResponse when the HTTP call succeeds.
     */
    public void asyncRequestCommonResp(Call<ResponseBody> call, final HttpClientCallBack callBack) {
        call.enqueue(new Callback<ResponseBody>() {
            @Override
            public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
                if (response.isSuccessful()) {
                    success(callBack, response.body());
                } else {
                    failure(callBack, "HTTP " + response.code() + " " + call.request().url());
                }
            }

            @Override
            public void onFailure(Call<ResponseBody> call, Throwable t) {
                failure(callBack, String.valueOf(t.getMessage()));
            }
        });
    }

    private static void success(final HttpClientCallBack callBack, final Object data) {
        if (callBack == null) {
            return;
        }
        CorpContextHolder.getUIHandler().post(new Runnable() {
            @Override
            public void run() {
                callBack.onResponse(data);
            }
        });
    }

    private static void failure(final HttpClientCallBack callBack, final String errMsg) {
        CorpLog.w(TAG, "request failed: " + errMsg);
        if (callBack == null) {
            return;
        }
        CorpContextHolder.getUIHandler().post(new Runnable() {
            @Override
            public void run() {
                callBack.onFailure(errMsg);
            }
        });
    }
}
