/*
 * An application-level OkHttp interceptor that reports failed calls to the log upload service and
 * leaves responses and exceptions unchanged. intercept passes non-2xx responses and thrown
 * exceptions to uploadLog, tagged with a network-error or timeout status. uploadLog builds two
 * forms of the message, one with a timestamp and one without, and skips a report identical to the
 * one sent just before it.
 */
package com.selvetix.htkjtrip.model.http;

import com.selvetix.htkjtrip.corpfoundation.http.HttpClientCallBack;
import com.selvetix.htkjtrip.corpfoundation.logger.LeomaLogInfo;
import com.selvetix.htkjtrip.corpfoundation.logger.LogInfo;
import com.selvetix.htkjtrip.corpfoundation.logger.LogUtils;

import java.io.IOException;
import java.net.SocketTimeoutException;
import java.nio.charset.Charset;
import java.text.SimpleDateFormat;

import okhttp3.Interceptor;
import okhttp3.Request;
import okhttp3.Response;

import okio.Buffer;
import okio.BufferedSource;

public class HttpErrorLogInterceptor implements Interceptor {
    private static final Charset UTF8 = Charset.forName("UTF-8");
    /**
     * Memory of the last report sent, kept per instance. Each client built in HttpApis creates its
     * own interceptor, so duplicate suppression works per client.
     */
    private LogInfo lastLog; // 记录上一次发送到响应接口,就为了处理接口错误日志过多的情况

    /**
     * Format is "[STATUS url] - yyyy-MM-dd HH:mm:ss". When a response exists, the status code and
     * body follow on separate lines.
     */
    private String getMessage(Response response, String errorCode, String url) {
        StringBuilder builder = new StringBuilder();
        builder.append("[");
        builder.append(errorCode + " ");
        builder.append(url);
        builder.append("]");
        builder.append(" - ");
        builder.append(new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(System.currentTimeMillis()));
        if (response != null) {
            builder.append("\n");
            builder.append(response.code());
            builder.append("\n");
            builder.append(getResponseBody(response));
            builder.append("\n");
        }
        return builder.toString();
    }

    /**
     * Same text without the time. It is used only to compare with the previous report, because the
     * timestamped text changes every second.
     */
    private String getMessageWithoutTimeStamp(Response response, String errorCode, String url) {
        StringBuilder builder = new StringBuilder();
        builder.append("[");
        builder.append(errorCode + " ");
        builder.append(url);
        builder.append("]");
        if (response != null) {
            builder.append("\n");
            builder.append(response.code());
            builder.append("\n");
            builder.append(getResponseBody(response));
            builder.append("\n");
        }
        return builder.toString();
    }

    private String getResponseBody(Response response) {
        // request(Long.MAX_VALUE) buffers the whole body, and reading from a clone leaves the
        // original buffer untouched, so the caller can still consume the body. Any read error
        // yields an empty string.
        BufferedSource source = response.body().source();
        String body = "";
        try {
            source.request(Long.MAX_VALUE);
            Buffer buffer = source.buffer().clone();
            body = buffer.readString(UTF8);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return body;
    }

    @Override
    public Response intercept(Chain chain) throws IOException {
        Request request = chain.request();
        Response response = null;
        try {
            response = chain.proceed(request);
            if (response == null) {
                //其他异常情况
                uploadLog(response, LeomaLogInfo.Status.NETWORKERROR.toString(), request.url().toString());
                throw new NullPointerException();
            } else if (!response.isSuccessful()) {
                uploadLog(response, LeomaLogInfo.Status.NETWORKERROR.toString(), request.url().toString());
            }
        } catch (SocketTimeoutException e) {
            // A timeout comes with no response, so only the status and URL are reported before the
            // exception is rethrown.
            uploadLog(response, LeomaLogInfo.Status.NETWORKTIMEOUT.toString(), request.url().toString());
            throw e;
        } catch (Exception e) {
            uploadLog(response, LeomaLogInfo.Status.NETWORKERROR.toString(), request.url().toString());
            throw e;
        }
        return response;
    }

    private void uploadLog(Response response, String errorStatus, String url) {
        String message = getMessage(response, errorStatus, url);
        LogInfo log = LogUtils.buildLog(LogInfo.Level.INFO, LogInfo.Type.MESSAGE, "", message);
        log.setValueWithoutTimeStamp(getMessageWithoutTimeStamp(response, errorStatus, url));
        // Only back-to-back duplicates are skipped. A report is sent unless its level, type, title
        // and timestamp-free text all match the last one sent. Example: two identical 500 answers
        // for one URL send one report, but a different failure between them causes both to be
        // sent.
        if (lastLog == null || !lastLog.getLevel().equals(log.getLevel()) || !lastLog.getTag_type().equals(log.getTag_type()) || !lastLog.getValueWithoutTimeStamp().equals(log.getValueWithoutTimeStamp()) || !lastLog.getTitle().equals(log.getTitle())) {
            lastLog = log;
            // The upload outcome is ignored in both callbacks.
            LogUtils.uploadLog(log, new HttpClientCallBack() {
                @Override
                public void onResponse(Object response) {

                }

                @Override
                public void onFailure(String msg) {

                }
            });
        }
    }
}
