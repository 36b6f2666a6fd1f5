/*
 * Uploads location-status lines, each built as "[status provider] - time" plus optional detail,
 * through LogUtils at INFO level and MESSAGE type. An upload that repeats the previous one apart
 * from its timestamp is skipped. The single lazily created instance keeps the last sent LogInfo
 * for that comparison, so repeats are judged across all callers. The two enums supply the status
 * labels and map platform numbers to provider names.
 */
package com.selvetix.htkjtrip.corpfoundation.logger;

import android.text.TextUtils;

import com.selvetix.htkjtrip.corpfoundation.http.HttpClientCallBack;

import java.text.SimpleDateFormat;

public class LocationLogInfo {

    public enum LocationStatus {
        START("定位开始"),
        FINISH("定位结束"),
        FAILED("定位失败"),
        SUCCESS("定位成功"),
        TIMEOUT("定位超时");

        private String name;

        LocationStatus(String name) {
            this.name = name;
        }

        public static String getName(LocationStatus status) {
            return status.name;
        }

        @Override
        public String toString() {
            return name;
        }
    }

    public enum LocationType {
        NAVI(0),
        BAIDU(1),
        GOOGLE(2),;

        private int type;

        LocationType(int type) {
            this.type = type;
        }

        public static LocationType getLocateType(int platformType) {
            // 0 gives NAVI and 1 gives BAIDU; every other number, negatives included, falls to
            // GOOGLE.
            if (platformType == 0) {
                return LocationType.NAVI;
            } else if (platformType == 1) {
                return LocationType.BAIDU;
            }
            return LocationType.GOOGLE;
        }

        @Override
        public String toString() {
            // The printed name comes from the numeric code, not the constant name.
            if (this.type == 0) {
                return "AMap";
            } else if (this.type == 1) {
                return "BaiduMap";
            }
            return "GoogleMap";
        }
    }

    private static LocationLogInfo instance = null;

    /**
     * Replaced only when an upload is actually sent, and compared with each new entry.
     */
    private LogInfo lastLog;

    public static LocationLogInfo getInstance() {
        if (instance == null) {
            instance = new LocationLogInfo();
        }
        return instance;
    }


    /**
     * 构建定位状态日志信息 例如 [定位开始 BaiduMap] - 时间戳
     */

    private String addLogMessage(LocationStatus status, LocationType locationType, String log) {
        // A null locationType drops the provider part, e.g. "[label] - time". A non-empty log
        // follows on its own line without a trailing newline, while an empty log leaves just a
        // newline.
        log = TextUtils.isEmpty(log) ? "" : log;
        StringBuilder sb = new StringBuilder();
        sb.append("[").append(LocationStatus.getName(status)).append(locationType != null ? " " + locationType.toString() : "").append("]").append(" - ").append(generateTimestamp())
                .append(!TextUtils.isEmpty(log) ? "\n" + log : "\n");
        return sb.toString();
    }

    private String addLogMessageWithoutTimeStamp(LocationStatus status, LocationType locationType, String log) {
        // Same text with the timestamp removed, used only as the key for the repeat check.
        log = TextUtils.isEmpty(log) ? "" : log;
        StringBuilder sb = new StringBuilder();
        sb.append("[").append(LocationStatus.getName(status)).append(locationType != null ? " " + locationType.toString() : "").append("]")
                .append(!TextUtils.isEmpty(log) ? "\n" + log : "\n");
        return sb.toString();
    }

    public void uploadLocationLog(LocationStatus status, LocationType locationType, String log) {
        String finalLog = addLogMessage(status, locationType, log);
        LogInfo logInfo = LogUtils.buildLog(LogInfo.Level.INFO, LogInfo.Type.MESSAGE, "", finalLog);
        // Stored on the LogInfo so the comparison below can ignore the time.
        logInfo.setValueWithoutTimeStamp(addLogMessageWithoutTimeStamp(status, locationType, log));

        // Level, type, timestamp-free text and title must all match to skip. For example, two
        // SUCCESS reports with the same detail a minute apart send only the first, but a FAILED
        // report in between makes the next SUCCESS go out again.
        if (lastLog != null && lastLog.getLevel().equals(logInfo.getLevel())
                && lastLog.getTag_type().equals(logInfo.getTag_type())
                && lastLog.getValueWithoutTimeStamp().equals(logInfo.getValueWithoutTimeStamp())
                && lastLog.getTitle().equals(logInfo.getTitle())) {
            // Same as the previous log apart from the timestamp: skip uploading
        } else {
            // Set before the upload result is known, so an identical follow-up is skipped even if
            // this upload fails.
            lastLog = logInfo;
            HttpClientCallBack callback = new HttpClientCallBack() {
                @Override
                public void onResponse(Object result) {

                }

                @Override
                public void onFailure(String errMsg) {

                }
            };
            LogUtils.uploadLog(logInfo, callback);
        }
    }

    private String generateTimestamp() {
        // Default time zone, with a new formatter per call as in the other logger.
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        return format.format(System.currentTimeMillis());
    }

}
