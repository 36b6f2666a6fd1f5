/*
 * Fetches a short text value over HTTP with a shared client that has three-second timeouts, and
 * delivers it through a callback. A result is accepted only when the server answers 200 with a
 * short alphanumeric body. Every other outcome, including network errors, reaches the callback as
 * null.
 */
package com.selvetix.htkjtrip.model.http;

import com.selvetix.htkjtrip.corpfoundation.logger.LogUtils;

import java.io.IOException;
import java.util.concurrent.TimeUnit;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

public class HttpHelper {
    private static final OkHttpClient client = new OkHttpClient.Builder()
        .connectTimeout(3, TimeUnit.SECONDS)
        .readTimeout(3, TimeUnit.SECONDS)
        .writeTimeout(3, TimeUnit.SECONDS)
        .build();

    public static void fetchString(String url, StringCallback callback) {
        LogUtils.logE("HttpHelper:url=" + url);
        Request request = new Request.Builder()
            .url(url)
            .build();
        // The call is asynchronous, and OkHttp runs both callbacks on its own worker threads, not
        // the caller's.
        client.newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                callback.onResult(null);
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                String result = null;
                try {
                    if (response.body() != null) {
                        result = response.body().string();
                    }
                } catch (IOException e) {
                    result = null;
                } finally {
                    response.close();
                }
                // result.trim() is reached only after the check has proved that result is
                // non-null.
                callback.onResult(checkResponseValid(response.code(), result) ? result.trim() : null);
            }
        });
    }

    public static boolean checkResponseValid(int code, String result) {
        return isValidResponse(code, result);
    }

    private static boolean isValidResponse(int code, String result) {
        // Valid means HTTP 200 and a trimmed body of 1 to 19 letters or digits. Example: " Ab12\n"
        // passes and is delivered as "Ab12", while "ab-12" or a 20-character body fails.
        return code == 200 && result != null && result.trim().length() < 20 && result.trim().matches("[a-zA-Z0-9]+");
    }

    public interface StringCallback {
        void onResult(String result);
    }

}
