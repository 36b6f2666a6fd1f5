/*
 * Bridges a web request for face verification to a native camera screen and back again.
 * face_validate parses username, idcard and sceneCode and rejects missing values. It then parks
 * the values and its own handler in static fields, registers the singleton with EventBus and
 * starts FaceValidationCameraActivity, returning null so that no answer is sent yet. When a
 * FaceValidationResultEvent arrives on the main thread, onFaceValidationResult unregisters, wraps
 * the outcome in a JSON string and completes the parked handler. Because this state is static, it
 * holds only one pending verification at a time.
 */
package com.selvetix.htkjtrip.model.handler;

import android.app.Activity;
import android.content.Intent;
import android.text.TextUtils;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.selvetix.htkjtrip.config.CorpConfig;
import com.selvetix.htkjtrip.config.CorpEngine;
import com.selvetix.htkjtrip.corpfoundation.logger.CorpLog;
import com.selvetix.htkjtrip.leoma.MessageHandler;
import com.selvetix.htkjtrip.leoma.ResponseStatusCode;
import com.selvetix.htkjtrip.ui.activity.FaceValidationCameraActivity;

import java.util.Map;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * 人脸识别验证处理器
 * 接收H5传递的参数，跳转到人脸识别Activity，获取验证结果后返回给H5
 *
 */
public class FaceValidate {

    /**
     * This request code is passed to startActivityForResult. The result is read from
     * FaceValidationResultEvent, not from onActivityResult in this class. It differs from
     * NativeScene's codes (10086, 10087), whose results BaseCorpWebActivity hands to NativeScene.
     */
    private static final int REQUEST_CODE_FACE = 10088;

    /**
     * This single instance is what gets registered with EventBus, since the result listener is an
     * instance method while all other state here is static.
     */
    private static final FaceValidate INSTANCE = new FaceValidate();

    // 待处理的MessageHandler
    private static MessageHandler pendingHandler;
    /**
     * These static fields describe the one request in flight; a second face_validate call before a
     * result arrives overwrites all of them, including the pending handler.
     */
    private static String pendingUsername;
    private static String pendingIdcard;
    private static String pendingSceneCode;

    private static final String TAG = "FaceValidate";

    public static FaceValidate getInstance() {
        return INSTANCE;
    }

    public static void setPendingHandler(MessageHandler handler) {
        pendingHandler = handler;
    }

    public static void setPendingUsername(String username) {
        pendingUsername = username;
    }

    public static void setPendingIdcard(String idcard) {
        pendingIdcard = idcard;
    }

    public static void setPendingSceneCode(String sceneCode) {
        pendingSceneCode = sceneCode;
    }

    /**
     * 启动人脸识别Activity
     */
    public static void launchFaceValidation() {
        // Callers must set the pending fields first, because they are read when the Intent is
        // built.
        startFaceValidation();
    }

    /**
     * 人脸识别验证
     * H5端调用 face_validate 接口时触发
     */
    public static MessageHandler face_validate() {
        return new MessageHandler() {
            @Override
            public Object execute() {
                super.execute();

                CorpLog.d(TAG, "face_validate called, data: " + interactionData);

                // A missing payload is rejected as Illegal before any parsing.
                if (interactionData == null || interactionData.getData() == null) {
                    return finishHandler(ResponseStatusCode.Illegal, "参数不能为空");
                }

                try {
                    String username = null;
                    String idcard = null;
                    String sceneCode = null;

                    Object data = interactionData.getData();
                    // Three payload shapes are accepted: a fastjson JSONObject read directly, a
                    // String parsed with JSON.parseObject, or a Map whose values are turned into
                    // text with toString(). Any other type, or an empty string, leaves all three
                    // values null, and the checks below reject them.
                    if (data instanceof JSONObject) {
                        JSONObject params = (JSONObject) data;
                        username = params.getString("username");
                        idcard = params.getString("idcard");
                        sceneCode = params.getString("sceneCode");
                    } else if (data instanceof String) {
                        String dataStr = (String) data;
                        if (!TextUtils.isEmpty(dataStr)) {
                            JSONObject params = JSON.parseObject(dataStr);
                            username = params.getString("username");
                            idcard = params.getString("idcard");
                            sceneCode = params.getString("sceneCode");
                        }
                    } else if (data instanceof Map) {
                        Map<String, Object> dataMap = (Map<String, Object>) data;
                        username = dataMap.get("username") != null ? dataMap.get("username").toString() : null;
                        idcard = dataMap.get("idcard") != null ? dataMap.get("idcard").toString() : null;
                        sceneCode = dataMap.get("sceneCode") != null ? dataMap.get("sceneCode").toString() : null;
                    }

                    // 身份证号不写入日志
                    CorpLog.d(TAG, "params: username=" + username + ", idcard=" + (TextUtils.isEmpty(idcard) ? idcard : "***") + ", sceneCode=" + sceneCode);

                    // Both identity fields are checked before sceneCode, so a payload missing all
                    // three gets the username/idcard message.
                    if (TextUtils.isEmpty(username) || TextUtils.isEmpty(idcard)) {
                        return finishHandler(ResponseStatusCode.Illegal, "用户名和身份证号不能为空");
                    }

                    if (TextUtils.isEmpty(sceneCode)) {
                        return finishHandler(ResponseStatusCode.Illegal, "sceneCode不能为空");
                    }

                    // 保存参数到静态变量，供启动人脸识别Activity使用
                    setPendingUsername(username);
                    setPendingIdcard(idcard);
                    setPendingSceneCode(sceneCode);
                    // The handler stores itself, so that either the later result event or a launch
                    // failure can complete it.
                    setPendingHandler(this);

                    // 注册EventBus监听人脸识别结果
                    if (!EventBus.getDefault().isRegistered(getInstance())) {
                        // The guard keeps repeated calls from registering twice, which EventBus
                        // would reject with an exception.
                        EventBus.getDefault().register(getInstance());
                    }

                    // 启动人脸识别
                    launchFaceValidation();

                    // 返回null，异步返回结果
                    return null;

                } catch (Exception e) {
                    // Any exception from parsing or from launching, including a parse error on the
                    // String form, answers Fail with its message.
                    CorpLog.e(TAG, "parse error: " + e.getMessage());
                    return finishHandler(ResponseStatusCode.Fail, "参数解析失败: " + e.getMessage());
                }
            }
        };
    }

    /**
     * 获取接口地址
     */
    public static String getBaseUrl() {
        return CorpConfig.FACE_CHECK_URL;
    }

    /**
     * 实际启动人脸识别Activity
     */
    private static void startFaceValidation() {
        Activity currentActivity = CorpEngine.currentActivity();
        if (currentActivity == null) {
            CorpLog.e(TAG, "currentActivity is null");
            // With no activity to launch from, the pending handler is failed at once and cleared,
            // so no later event can complete it.
            if (pendingHandler != null) {
                pendingHandler.finishHandler(ResponseStatusCode.Fail, "当前Activity上下文无效");
                pendingHandler = null;
            }
            return;
        }

        CorpLog.d(TAG, "start FaceValidationCameraActivity");
        // The three pending values are sent as the extras extra_username, extra_idcard and
        // extra_scene_code.
        Intent intent = new Intent(currentActivity, FaceValidationCameraActivity.class);
        intent.putExtra("extra_username", pendingUsername);
        intent.putExtra("extra_idcard", pendingIdcard);
        intent.putExtra("extra_scene_code", pendingSceneCode);
        currentActivity.startActivityForResult(intent, REQUEST_CODE_FACE);
    }

    /**
     * 监听人脸识别结果事件
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onFaceValidationResult(FaceValidationResultEvent event) {
        CorpLog.d(TAG, "onFaceValidationResult: success=" + event.isSuccess() + ", message=" + event.getMessage());

        // 取消注册
        try {
            // Unregistering first means each registration serves a single result; an exception
            // here is ignored, so the handler is still completed.
            EventBus.getDefault().unregister(getInstance());
        } catch (Exception ignored) {
        }

        // If no handler is pending, for example after a launch failure, the event is only logged.
        if (pendingHandler != null) {
            if (event.isSuccess()) {
                // 成功：返回 {appResult:"success", message:"成功", serverResult: ...}
                JSONObject result = new JSONObject();
                result.put("appResult", "success");
                result.put("message", "成功");
                if (event.getData() != null) {
                    // serverResult is parsed from the event data's toString(), so it is nested as
                    // an object. For example, data {"code":0} gives
                    // {"appResult":"success","message":"成功","serverResult":{"code":0}}.
                    result.put("serverResult", JSON.parseObject(event.getData().toString()));
                }
                // The result is sent back as a JSON string rather than an object.
                pendingHandler.finishHandler(ResponseStatusCode.Success, result.toJSONString());
            } else {
                // 失败：返回 {appResult:"fail", message: ...}
                JSONObject result = new JSONObject();
                result.put("appResult", "fail");
                result.put("message", event.getMessage());
                pendingHandler.finishHandler(ResponseStatusCode.Fail, result.toJSONString());
            }
            // Clearing the handler keeps a later duplicate event from completing it a second time.
            pendingHandler = null;
        }
    }
}
