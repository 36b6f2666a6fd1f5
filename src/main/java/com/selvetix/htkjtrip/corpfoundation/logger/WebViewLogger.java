/*
 * Reports WebView problems to the log upload service as ERROR-level message records with an empty
 * title. The lazily created instance formats a status label, title, current time and optional
 * message, then hands the record to LogUtils.uploadLog and ignores the result.
 */
package com.selvetix.htkjtrip.corpfoundation.logger;

import android.text.TextUtils;

import com.selvetix.htkjtrip.corpfoundation.http.HttpClientCallBack;

import java.text.SimpleDateFormat;

public class WebViewLogger {

    private static WebViewLogger instance;

    public static WebViewLogger getInstance() {
        if (instance == null) {
            instance = new WebViewLogger();
            return instance;
        }
        return instance;
    }

    /**
     * Builds "[label title] - yyyy-MM-dd HH:mm:ss", adding a newline and the message only when the
     * message is non-empty.
     */
    private String getMessage(WebViewStatus webViewStatus, String title, String message) {
        StringBuilder builder = new StringBuilder();
        builder.append("[").append(webViewStatus.toString()).append(" ").append(title).append("]").append(" - ").append(new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(System.currentTimeMillis()));
        if (!TextUtils.isEmpty(message)) {
            builder.append("\n").append(message);
        }
        return builder.toString();
    }

    public void sendErrorLog(WebViewStatus webViewStatus, String title, String message) {
        LogInfo logInfo = LogUtils.buildLog(LogInfo.Level.ERROR,
                LogInfo.Type.MESSAGE, "", getMessage(webViewStatus, title, message));
        // Both callbacks are empty, so success and failure never reach the caller.
        LogUtils.uploadLog(logInfo, new HttpClientCallBack() {
            @Override
            public void onFailure(String msg) {
            }

            @Override
            public void onResponse(Object t) {
            }
        });
    }

    public enum WebViewStatus {
        ConsoleMessage("JS出错");
        private String name;

        WebViewStatus(String name) {
            this.name = name;
        }

        @Override
        public String toString() {
            return name;
        }

    }
}
