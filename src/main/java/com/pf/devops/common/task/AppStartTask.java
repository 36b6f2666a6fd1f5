/*
 * Sends one app-start report to the SDK's server when the SDK is initialised. The background step
 * builds a POST connection to the server URL plus "/analysis/app/startLog", choosing HTTPS or
 * plain HTTP set-up from the URL and attaching the SDK's common headers. It then fills a form map
 * with device, app, network and user fields, writes it as the request body, and logs the reply
 * only on status 200. Any exception from this path leaves doInBackground, and onFail logs it.
 */
package com.pf.devops.common.task;

import android.os.Build;

import com.pf.devops.common.LBMobileSdk;
import com.pf.devops.common.utils.AppUtils;
import com.pf.devops.common.utils.HttpsUtils;
import com.pf.devops.common.utils.LogUtils;
import com.pf.devops.common.utils.NetworkUtils;
import com.pf.devops.common.utils.SystemDeviceVerUtils;
import com.pf.devops.common.utils.ThreadUtils;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.nio.charset.StandardCharsets;
import java.security.KeyManagementException;
import java.security.NoSuchAlgorithmException;
import java.util.HashMap;
import java.util.Map;

public class AppStartTask extends ThreadUtils.Task<Integer> {
    private static final String TAG="AppStartTask";

    @Override
    public Integer doInBackground() throws IOException, KeyManagementException, NoSuchAlgorithmException {
        appStart();
        // 0 is returned both when the report is skipped and when it is sent, whatever status the
        // server gave.
        return 0;
    }

    @Override
    public void onSuccess(Integer integer) {

    }


    @Override
    public void onCancel() {

    }


    @Override
    public void onFail(Throwable t) {
        // Logs the exception with its stack trace; nothing is retried.
        LogUtils.e(t.toString(),t);
    }


    private void appStart() throws IOException, KeyManagementException, NoSuchAlgorithmException {
        LBMobileSdk sdk = LBMobileSdk.INSTANCE;
        // An uninitialised SDK has no server URL or user data, so the task ends here without
        // opening any connection.
        if (!sdk.sdkIsInit()) return;
        String url = sdk.getServerUrl()+"/analysis/app/startLog";
        LogUtils.d("测试url", url);
        Map<String, String> commonRequestHeader = LBMobileSdk.getCommonRequestHeader();
        HttpURLConnection connection;
        // The URL's scheme picks the connection set-up; both branches use POST and the same header
        // map.
        if (HttpsUtils.isHttps(url)){
            connection = HttpsUtils.initHttps(url, "POST", commonRequestHeader);
        }else {
            connection = HttpsUtils.initHttp(url, "POST", commonRequestHeader);
        }
        Map<String, String> map = new HashMap<>();
        map.put("deviceId", AppUtils.getAndroidID());
        map.put("deviceModel", AppUtils.getDeviceName());
        map.put("deviceVersion", SystemDeviceVerUtils.getSystemVersion());
        map.put("appVersionName", AppUtils.getAppVersionName());
        map.put("deviceManufacturer", Build.MANUFACTURER);
        map.put("networkType", NetworkUtils.getNetworkType().getName());
        map.put("networkOperator", NetworkUtils.getNetworkOperatorName());
        map.put("deviceW", AppUtils.getScreenWidth()+"");
        map.put("deviceH", AppUtils.getScreenHeight()+"");
        map.put("userId", sdk.getUserId());
        map.put("imUserId", sdk.getImUserId());
        map.put("pushToken", sdk.getPushToken());
        String postBody = HttpsUtils.map2Url(map);
        LogUtils.d("测试url", map.toString());
        LogUtils.e(postBody);
        byte[] bytes = postBody.getBytes();
        try {
            // The body is written and its stream closed before getResponseCode, which is the call
            // that sends the request and waits for the reply.
            try (OutputStream outputStream = connection.getOutputStream()) {
                outputStream.write(bytes);
                outputStream.flush();
            }
            int code = connection.getResponseCode();
            // Other status codes are neither read nor treated as errors. The loop appends each
            // line without its line break, so a two-line reply "a" and "b" is logged as "ab".
            if (code == 200) {
                try (InputStream inputStream = connection.getInputStream()) {
                    BufferedReader bufferedReader = new BufferedReader(new InputStreamReader(inputStream, StandardCharsets.UTF_8));
                    StringBuilder sb = new StringBuilder();
                    for (String temp = null; (temp = bufferedReader.readLine()) != null; sb.append(temp)) ;
                    LogUtils.d(TAG, sb.toString());
                }
            }
        } finally {
            // Runs on success, on a non-200 status and on an exception, so the connection is
            // always released.
            connection.disconnect();
        }
    }
}
