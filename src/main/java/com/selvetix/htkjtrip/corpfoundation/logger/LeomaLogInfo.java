/*
 * Collects formatted text entries in an in-memory list through the three add methods, and sends
 * them with uploadLogInfo. That method joins a snapshot of the list into one LogInfo and removes
 * those entries only after the server responds. sendTrace instead sends one status entry at once
 * and leaves the list untouched. A lazily created single instance owns the list. Entries are plain
 * strings, so toString and the upload both concatenate them in insertion order.
 */
package com.selvetix.htkjtrip.corpfoundation.logger;

import android.text.TextUtils;

import com.selvetix.htkjtrip.corpfoundation.http.HttpClientCallBack;
import com.selvetix.htkjtrip.corpfoundation.utils.JsonUtils;

import java.text.SimpleDateFormat;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Leoma日志收集上报
 */
public class LeomaLogInfo {

    private static LeomaLogInfo instance = null;

    /**
     * CopyOnWriteArrayList lets adds run while toString or an upload iterates. Each add copies the
     * array, so cost grows with the number of pending entries.
     */
    private CopyOnWriteArrayList<String> logStack = new CopyOnWriteArrayList<>();


    private LeomaLogInfo() {

    }

    private String generateTimestamp() {
        // Formats the current time in the default time zone, with a new formatter per call so no
        // SimpleDateFormat instance is shared across threads.
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        return format.format(System.currentTimeMillis());
    }

    public static LeomaLogInfo getInstance() {
        if (instance == null) {
            instance = new LeomaLogInfo();
        }
        return instance;
    }

    public void sendTrace(Status status, String tag) {
        HttpClientCallBack callback = new HttpClientCallBack() {
            @Override
            public void onResponse(Object result) {

            }

            @Override
            public void onFailure(String errMsg) {

            }
        };
        // The status label goes in the third argument, and the fourth gets the tag, or the label
        // again when the tag is empty. The upload result is ignored.
        LogInfo logInfo = LogUtils.buildLog(LogInfo.Level.INFO, LogInfo.Type.MESSAGE, status.toString(), TextUtils.isEmpty(tag) ? status.toString() : tag);
        LogUtils.uploadLog(logInfo, callback);
    }

    public void addLogAtMessageLevel(Status status, String title, String log) {
        title = TextUtils.isEmpty(title) ? "" : title;
        log = TextUtils.isEmpty(log) ? "" : log;
        // Text that JsonUtils.isJson accepts is replaced by JsonUtils.toJson's output before
        // storing.
        if (JsonUtils.isJson(log) && !TextUtils.isEmpty(log)) {
            log = JsonUtils.toJson(log);
        }
        StringBuilder sb = new StringBuilder();
        // Produces "[label title] - time" with the log on following lines; with an empty title and
        // log it is just "[label] - time" and a newline.
        sb.append("[").append(Status.getName(status)).append(!TextUtils.isEmpty(title) ? " " + title : "").append("]").append(" - ").append(generateTimestamp())
                .append(!TextUtils.isEmpty(log) ? "\n" + log + "\n" : "\n");
        logStack.add(sb.toString());
    }

    public void addLogAtErrorLevel(String errMsg, int status, String jsonData) {

        // A null or empty jsonData becomes "" before the JSON check.
        jsonData = TextUtils.isEmpty(jsonData) ? "" : jsonData;
        if (JsonUtils.isJson(jsonData)) {
            jsonData = JsonUtils.toJson(jsonData);
        }
        StringBuilder sb = new StringBuilder();
        // Error entries begin with a blank line and a dashed separator, followed by the message,
        // the numeric status and any JSON, each on its own line.
        sb.append("\n");
        sb.append("--------------------------------").append("\n\n");
        sb.append("[接口返回异常]:").append(TextUtils.isEmpty(errMsg) ? "\n" : errMsg + "\n");
        sb.append("[返回值]:").append(status).append("\n");
        sb.append(TextUtils.isEmpty(jsonData) ? "" : jsonData + "\n");
        logStack.add(sb.toString());
    }


    public void addLogAtExceptionLevel(String errMsg, String callStack) {
        StringBuilder sb = new StringBuilder();
        sb.append("\n");
        sb.append("--------------------------------").append("\n\n");
        // Unlike the message-level entries, this one has no timestamp, and the call stack is
        // appended as given with no trailing newline.
        sb.append("[程序崩溃]:").append(TextUtils.isEmpty(errMsg) ? "\n" : errMsg + "\n");
        sb.append("调用栈:").append("\n");
        sb.append(TextUtils.isEmpty(callStack) ? "" : callStack);
        logStack.add(sb.toString());
    }

    @Override
    public String toString() {
        StringBuilder sb = new StringBuilder();
        for (String log : logStack) {
            sb.append(log);
        }
        return sb.toString();
    }

    /**
     * The whole stack is sent as one entry. The sent entries are removed only on a successful
     * response, so after a failure the entries stay for the next upload.
     */
    public void uploadLogInfo(LogInfo.Level level, LogInfo.Type type, final onLogUploadFinish callback) {
        // Entries added while the request is in flight are not in the snapshot, so they survive
        // the removal and go out with the next upload.
        final Object[] snapshot = logStack.toArray();
        HttpClientCallBack clientCallBack = new HttpClientCallBack() {
            @Override
            public void onResponse(Object result) {
                for (Object sent : snapshot) {
                    // remove takes out the first string equal to each snapshot element.
                    logStack.remove(sent);
                }
                // onFinish runs only on success. The empty onFailure means the callback is never
                // called for a failed upload.
                if (callback != null) {
                    callback.onFinish();
                }
            }

            @Override
            public void onFailure(String errMsg) {

            }
        };
        StringBuilder sb = new StringBuilder();
        for (Object log : snapshot) {
            sb.append(log);
        }
        // The title is empty, and an empty list still produces an upload with an empty value.
        LogInfo logInfo = LogUtils.buildLog(level, type, "", sb.toString());
        LogUtils.uploadLog(logInfo, clientCallBack);
    }

    public interface onLogUploadFinish {
        void onFinish();
    }

    public enum Status {

        APPSTART("应用启动"),
        ONRESUME("页面活跃"),
        ONSTOP("页面进入后台"),
        ONDESTORY("页面销毁"),
        INVOKEHANDLER("调用接口"),
        INVOKEHANDLERREPEAT("重复调用接口"),
        NETWORK("网络请求"),
        LOADFAILED("加载失败"),
        APPEXIT("应用退出"),
        NETWORKTIMEOUT("网络超时"),
        NETWORKERROR("网络异常"),
        ;

        private String name;

        Status(String name) {
            this.name = name;
        }

        public static String getName(Status status) {
            // Returns the same label as toString.
            return status.name;
        }

        @Override
        public String toString() {
            return name;
        }

    }

    public static CopyOnWriteArrayList getLogStack(LeomaLogInfo leomaLogInfo) {
        // Returns the live list, not a copy, so changes made through it affect later uploads.
        return leomaLogInfo.logStack;
    }

}
