/*
 * Builds analytics events and hands them to AnalyticsMessages from a lazily created singleton.
 * trackInternal schedules the work through ThreadUtils, which reaches trackEvent via
 * trackEventFor. trackEvent validates the input and starts the properties object from the cached
 * commonProperties plus fresh user and network values. trackEventInternal then wraps that object
 * in an event envelope with time, ids and library info. commonProperties is computed once, when
 * the singleton is constructed, and both event steps read it. Failures along this path are logged
 * rather than thrown to the caller.
 */
package com.pf.devops.common.data;

import android.os.Build;
import android.text.TextUtils;

import com.pf.devops.common.LBMobileSdk;
import com.pf.devops.common.exception.InvalidDataException;
import com.pf.devops.common.utils.AppUtils;
import com.pf.devops.common.utils.DataMergeUtil;
import com.pf.devops.common.utils.DeviceBrandUtils;
import com.pf.devops.common.utils.LogUtils;
import com.pf.devops.common.utils.NetworkUtils;
import com.pf.devops.common.utils.ThreadUtils;
import com.pf.devops.common.utils.TimeUtils;

import java.security.SecureRandom;
import java.text.SimpleDateFormat;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class DevopsDataApi {

    private static final String TAG = "DevopsDataApi";

    /**
     * Holder idiom: the instance is created when Holder is initialized, normally on the first
     * getInstance call, and class initialization guarantees a single construction.
     */
    public static class Holder {
        private Holder() {
        }

        private final static DevopsDataApi devopsDataApi = new DevopsDataApi();

        public static DevopsDataApi getInstance() {
            return devopsDataApi;
        }
    }

    /**
     * Returns true when no first_day value is stored, when the timestamp's yyyy-MM-dd string in
     * the default locale equals the stored string, or when formatting throws; a stored value in
     * any other format never matches and gives false.
     */
    public boolean isFirstDay(long timeStamp) {
        String first_day_time = DataContentProvider.getSpUtils().getString("first_day");
        if (TextUtils.isEmpty(first_day_time)) {
            return true;
        }

        try {
            SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd", Locale.getDefault());
            String today_str = sdf.format(timeStamp);

            return first_day_time.equals(today_str);
        } catch (Exception e) {
            LogUtils.printStackTrace(e);
        }
        return true;
    }

    /**
     * 公共属性，通用字段
     */
    public Map commonProperties = buildCommonProperties();

    /**
     * Runs from the commonProperties field initializer during construction, so the user id, IM
     * user id and push token it records are those at that moment, and trackEvent overwrites them
     * for each event. The returned map is unmodifiable, so callers must copy it before adding
     * keys.
     */
    public Map buildCommonProperties() {
        Map<String, Object> properties = new HashMap<>();

        String model = AppUtils.getDeviceName();

        properties.put("$lib", "Android");
        properties.put("$lib_version", AppUtils.getDevopsVersionName());
        properties.put("$os", "Android");
        properties.put("$os_version", Build.VERSION.RELEASE);

        // Locale.ROOT keeps the lowercasing independent of the device language.
        properties.put("$manufacturer", Build.MANUFACTURER.toLowerCase(Locale.ROOT));
        String deviceModel;
        // A model that already starts with Redmi only gets a Redmi- prefix, so model Redmi Note 8
        // becomes Redmi-Redmi Note 8; any other model is prefixed with the normalized brand and a
        // hyphen.
        if (model.startsWith("REDMI") || model.startsWith("Redmi")) {
            deviceModel = "Redmi-" + model;
        } else {
            deviceModel = DeviceBrandUtils.getNormalizedBrand() + "-" + model;
        }
        properties.put("$model", deviceModel);

        properties.put("$app_version", AppUtils.getAppVersionName());
        properties.put("$screen_width", AppUtils.getScreenWidth());
        properties.put("$screen_height", AppUtils.getScreenHeight());

        String operatorName = NetworkUtils.getNetworkOperatorName();
        // Carrier, device id and timezone offset are added only when present, so the map may lack
        // these keys; trackEventInternal checks containsKey before using $device_id.
        if (!TextUtils.isEmpty(operatorName)) {
            properties.put("$carrier", operatorName);
        }

        String androidID = AppUtils.getAndroidID();
        if (!TextUtils.isEmpty(androidID)) {
            properties.put("$device_id", androidID);
        }

        Integer deviceZoneOffset = TimeUtils.getZoneOffset();

        if (deviceZoneOffset != null) {
            properties.put("$timezone_offset", deviceZoneOffset);
        }

        properties.put("$app_id", LBMobileSdk.INSTANCE.getAppId());//应用id
        properties.put("$app_name", AppUtils.getAppName());//应用名称
        properties.put("$userId", LBMobileSdk.INSTANCE.getUserId());//用户id
        properties.put("$imUserId", LBMobileSdk.INSTANCE.getImUserId());//IM用户id
        properties.put("$pushToken", LBMobileSdk.INSTANCE.getPushToken());//推送token

        LogUtils.d("测试数据", Collections.unmodifiableMap(properties).toString());
        return Collections.unmodifiableMap(properties);
    }

    public static DevopsDataApi getInstance() {
        return Holder.getInstance();
    }

    private boolean isEnterDb(String eventName, JSONObject eventJson) {
        return true;
    }

    /**
     * org.json's put removes a key when given null, so this substitutes JSONObject.NULL to keep
     * the user keys present with an explicit null.
     */
    private static Object orJsonNull(Object value) {
        return value == null ? JSONObject.NULL : value;
    }

    /**
     * 事件入库/列队
     *
     * @param eventType      事件行为
     * @param eventName      事件名
     * @param originProperty 属性数据
     * @param distinctId     用户标识
     */
    private void trackEvent(EventType eventType, String eventName, JSONObject originProperty,
                            String distinctId) {
        try {
            // Event names are checked only for track types, while property types are checked for
            // every type.
            if (eventType.isTrack()) {
                DataHelper.assertKey(eventName);
            }

            DataHelper.assertPropertyTypes(originProperty);

            try {
                JSONObject libProperties;
                if (eventType.isTrack()) {
                    // commonProperties is unmodifiable, so it is copied into a new JSONObject that
                    // this event can change.
                    if (commonProperties != null) {
                        libProperties = new JSONObject(commonProperties);
                    } else {
                        libProperties = new JSONObject();
                    }

                    // These three values are re-read for each event because the cached map holds
                    // the values from construction time.
                    libProperties.put("$userId", orJsonNull(LBMobileSdk.INSTANCE.getUserId()));//用户id
                    libProperties.put("$imUserId", orJsonNull(LBMobileSdk.INSTANCE.getImUserId()));//IM用户id
                    libProperties.put("$pushToken", orJsonNull(LBMobileSdk.INSTANCE.getPushToken()));//推送token

                    final NetworkUtils.NetworkType networkType = NetworkUtils.getNetworkType();

                    libProperties.put("$wifi", networkType == NetworkUtils.NetworkType.NETWORK_WIFI);
                    libProperties.put("$network_type", networkType.getName());
                } else {
                    // A type that is neither track nor profile produces no event; the TRACK
                    // constant is track-only, so it takes the branch above.
                    if (eventType.isProfile()) {
                        libProperties = new JSONObject();
                    } else {
                        return;
                    }
                }

                // The same user id is passed as both userId and loginId, so distinct_id and
                // login_id carry one value whenever it is set.
                final String userId = LBMobileSdk.INSTANCE.getUserId();
                //事件实现
                trackEventInternal(eventType, eventName, originProperty, libProperties, distinctId, userId, userId);

            } catch (JSONException e) {
                // The wrapping exception is caught by the outer catch below, so nothing reaches
                // the caller; it is only logged.
                throw new InvalidDataException("Unexpected property");
            }

        } catch (Exception e) {
            LogUtils.printStackTrace(e);
        }
    }

    /**
     * 事件封装
     *
     * @param eventType      类型
     * @param eventName      事件名
     * @param originProperty 属性
     * @param libProperties  事件公共属性
     * @param distinctId     用户标识
     * @param userId         distinct_id，为空时使用 Android ID
     * @param loginId        用户id
     * @throws JSONException 抛出异常
     */
    private void trackEventInternal(EventType eventType, String eventName, JSONObject originProperty,
                                    JSONObject libProperties, String distinctId, String userId, String loginId) throws JSONException {
        // Library and app versions default to the current values; for $AppEnd the incoming
        // properties may supply other ones.
        String lib_version = AppUtils.getDevopsVersionName();
        String app_version = commonProperties.containsKey("$app_version") ? (String) commonProperties.get("$app_version") : "";
        long time = System.currentTimeMillis();
        if (originProperty != null) {
            try {
                if ("$AppEnd".equals(eventName)) {
                    // event_time replaces the current time only above 2000 for $AppEnd and only
                    // above 0 for $AppStart; optLong yields 0 for a missing key, which keeps the
                    // current time.
                    long eventTime = originProperty.optLong("event_time");
                    if (eventTime > 2000) {
                        time = eventTime;
                    }

                    String endDataStr = originProperty.optString("$lib_version");
                    String app_version1 = originProperty.optString("$app_version");
                    // optString returns an empty string for a missing key, so empty versions are
                    // removed from the properties rather than sent as blanks.
                    if (!TextUtils.isEmpty(endDataStr)) {
                        lib_version = endDataStr;
                    } else {
                        originProperty.remove("$lib_version");
                    }
                    if (!TextUtils.isEmpty(app_version1)) {
                        app_version = app_version1;
                    } else {
                        originProperty.remove("$app_version");
                    }

                    // event_time is removed so it does not appear among the merged properties.
                    originProperty.remove("event_time");
                } else if ("$AppStart".equals(eventName)) {
                    long eventTime = originProperty.optLong("event_time");
                    if (eventTime > 0) {
                        time = eventTime;
                    }
                    originProperty.remove("event_time");
                }
            } catch (Exception e) {
                LogUtils.printStackTrace(e);
            }

            // Runs even if the special-case block above failed; libProperties is the object later
            // sent as properties.
            DataMergeUtil.mergeJSONObject(originProperty, libProperties);
        }

        JSONObject eventLibJson = new JSONObject();
        eventLibJson.put("$lib", "Android");
        eventLibJson.put("$lib_version", lib_version);
        eventLibJson.put("$app_version", app_version);

        //将数据塞入json
        JSONObject eventJson = new JSONObject();

        try {
            // _track_id is a random int from SecureRandom, so negative values are possible.
            eventJson.put("_track_id", new SecureRandom().nextInt());
        } catch (Exception ex) {
            //nothing to here
        }

        eventJson.put("time", time);
        eventJson.put("type", eventType.getEventType());

        try {
            // $project, $token and $time move from properties to the envelope. The first two
            // become the project and token fields and are removed. $time replaces time only when
            // it is a Date accepted by TimeUtils.isDateValid, and it is removed either way.
            if (libProperties.has("$project")) {
                eventJson.put("project", libProperties.optString("$project"));
                libProperties.remove("$project");
            }

            if (libProperties.has("$token")) {
                eventJson.put("token", libProperties.optString("$token"));
                libProperties.remove("$token");
            }

            if (libProperties.has("$time")) {
                try {
                    Object timeObj = libProperties.opt("$time");
                    if (timeObj instanceof Date) {
                        Date time1 = (Date) timeObj;
                        if (TimeUtils.isDateValid(time1)) {
                            eventJson.put("time", time1.getTime());
                        }
                    }
                } catch (Exception e) {
                    LogUtils.printStackTrace(e);
                }

                libProperties.remove("$time");
            }
        } catch (Exception e) {
            LogUtils.printStackTrace(e);
        }

        // distinct_id falls back to the Android ID when no user id is set; anonymous_id is always
        // the Android ID, and login_id is added only for a non-empty user id.
        if (TextUtils.isEmpty(userId)) {
            eventJson.put("distinct_id", AppUtils.getAndroidID());
        } else {
            eventJson.put("distinct_id", userId);
        }

        if (!TextUtils.isEmpty(loginId)) {
            eventJson.put("login_id", loginId);
        }

        eventJson.put("anonymous_id", AppUtils.getAndroidID());
        eventJson.put("lib", eventLibJson);

        if (eventType == EventType.TRACK) {
            eventJson.put("event", eventName);
            // Only TRACK events get the event name and $is_first_day. $is_first_day uses the local
            // time value, meaning the current time or event_time, not a $time override applied to
            // the envelope.
            libProperties.put("$is_first_day", isFirstDay(time));
        }

        // If the properties carry a $device_id, it is replaced with the value cached in
        // commonProperties, so the sent device id is the one read at construction.
        if (libProperties.has("$device_id") && commonProperties.containsKey("$device_id")) {
            libProperties.put("$device_id", commonProperties.get("$device_id"));
        }

        if (eventType.isTrack() && !isEnterDb(eventName, libProperties)) {
            LogUtils.d(eventName + " event c不能存入数据库");
            return;
        }

        eventJson.put("properties", libProperties);

        AnalyticsMessages.getInstance().c(eventType.getEventType(), eventJson);
        LogUtils.d(TAG, "track event:\n" + eventJson.toString());
    }


    /**
     * Returns at once, and the event is built later in a ThreadUtils background task. Any
     * exception there is logged and not reported, so the empty callbacks receive nothing.
     */
    public void trackInternal(final String eventName, final JSONObject properties) {
        ThreadUtils.executeByFixed(1, new ThreadUtils.Task<String>() {
            @Override
            public String doInBackground() {
                try {
                    trackEventFor(DevopsDataApi.this, EventType.TRACK, eventName, properties, null);
                    LogUtils.e(TAG, properties.toString());

                } catch (Exception e) {
                    LogUtils.printStackTrace(e);
                }

                return null;
            }

            @Override
            public void onSuccess(String result) {

            }

            @Override
            public void onFail(Throwable t) {
            }

            @Override
            public void onCancel() {
            }

            @Override
            public void cancel() {
                super.cancel();
            }
        });
    }

    /**
     * 转发到 trackEvent
     *
     * @param api       对象
     * @param eventType 类型 track
     * @param eventName 事件名
     * @param property  事件属性
     * @param distinctId distinctId
     */
    public static void trackEventFor(DevopsDataApi api,
                                     EventType eventType, String eventName, JSONObject property, String distinctId) {
        // Static entry point that reaches the private trackEvent on the given instance.
        api.trackEvent(eventType, eventName, property, distinctId);
    }
}
