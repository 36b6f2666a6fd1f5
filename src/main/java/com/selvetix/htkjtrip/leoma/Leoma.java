/*
 * Routes calls from web pages to native message handlers through one lazily created instance. On
 * creation it reads the LeomaAPI.js asset, whose lines pair a handler name with a right, registers
 * each handler by reflection, and collects the rights into a JSON object. It also loads the script
 * templates that `getInjectJs` and `generateSiteInjectJs` fill with configuration, rights and site
 * environment values. `LeomaInterActionDispatcher` suppresses repeat calls in two ways before
 * running a handler. Names in the idempotency list stay marked in `nativeMap` until
 * `removeHandlerFromMap` clears them. An init_frame for the last recorded site counts as a repeat
 * until `resetRecordWebView`.
 */
package com.selvetix.htkjtrip.leoma;

import android.text.TextUtils;

import androidx.fragment.app.Fragment;

import com.selvetix.htkjtrip.corpfoundation.base.Config;
import com.selvetix.htkjtrip.corpfoundation.base.CorpContextHolder;
import com.selvetix.htkjtrip.corpfoundation.base.Env;
import com.selvetix.htkjtrip.corpfoundation.logger.CorpLog;
import com.selvetix.htkjtrip.corpfoundation.logger.LeomaLogInfo;
import com.selvetix.htkjtrip.corpfoundation.utils.AppInfoUtil;
import com.selvetix.htkjtrip.corpfoundation.utils.IOUtils;
import com.selvetix.htkjtrip.corpfoundation.utils.JsonUtils;
import com.selvetix.htkjtrip.leoma.model.InitFrame;
import com.selvetix.htkjtrip.leoma.model.LeomaInteractionBean;
import com.google.gson.Gson;

import java.io.UnsupportedEncodingException;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Leoma {

    private static Leoma instance;
    /**
     * Filled by `addCheckedPermission` and queried by `isPermissionChecked`; duplicates are kept.
     */
    private ArrayList<String> checkedPermission;
    /**
     * Keyed by the full "Type.function" name; one handler object per name is reused and
     * re-initialised for every call.
     */
    private HashMap<String, MessageHandler> messageHandlers;
    private String leomaInjectJS;
    private String injectFunction;
    private String currentSiteEnvironmentJs;
    private String currentSiteInjectJs;
    /**
     * Maps each right key to a boolean; its body, without braces, is spliced into the inject
     * script.
     */
    private JSONObject rights;

    /**
     * Created only when `Env.isDebug` is set, so `getInitFrameParamsList` returns null in other
     * builds.
     */
    private List<String> initFrameParamsList;
    public static final String ALI_PAY_DEAL = "Business.alipay_deal";
    public static final String VOIP_CALL = "Business.voip_call";
    public static final String SYSTEM_CONTACTS = "Business.system_contacts";
    public static final String IMAGE_PICKER = "NativeScene.image_picker";
    public static final String IMAGE_PICK_FROM_GALLERY = "NativeScene.image_pick_from_gallery";
    public static final String IMAGE_PICK_FROM_CAMERA = "NativeScene.image_pick_from_camera";
    public static final String PHOTO_GALLERY = "NativeScene.photo_gallery";
    public static final String SHARE = "NativeComponent.share";
    public static final String PLATFORM_SHARE = "Business.platform_share";
    public static final String CONVERSATION_START = "CorpConversation.conversation_start";
    public static final String CHOOSE_FILE = "NativeComponent.choose_file";

    // native 代码幂等 messageHandler
    private HashMap<String, String> nativeMap;

    // 代码幂等名单
    private List<String> idempotencyFunction;

    /**
     * Site of the last init_frame that was not marked backward; an empty string means no site is
     * recorded.
     */
    private String recordWebView;
    public static final String INIT_FRAME = "AppNavigator.init_frame";



    /**
     * Resolves "Type.function" by calling the static no-arg method function on
     * com.selvetix.htkjtrip.model.handler.Type. For example, "DeviceApp.device_info" calls
     * DeviceApp.device_info(). Any failure is only logged, and that name stays unregistered.
     */
    private void registerHandler(String handlerName) {
        try {
            // `split` takes a regex, hence the escaped dot; a name such as "a.b.c" gives three
            // parts and is rejected.
            String[] str = handlerName.split("\\.");
            if (str.length != 2) {
                Log("Error:Handler Name Must be like <XX.XX>,such as app.login");
                return;
            }
            String handlerType = str[0];
            String handlerFunction = str[1];
            String className = "com.selvetix.htkjtrip.model.handler." + handlerType;
            if (TextUtils.isEmpty(handlerType)) {
                Log("no such HandlerType");
                return;
            }
            Class<?> cls = Class.forName(className);
            Method method = cls.getMethod(handlerFunction);
            // Passing null as the target requires `handlerFunction` to be a static method with no
            // parameters.
            MessageHandler handler = (MessageHandler) method.invoke(null);
            registerHandler(handlerName, handler);
        } catch (Exception e) {
            Log("error occurred " + handlerName);
        }
    }

    private void registerHandler(String handlerName, MessageHandler handler) {
        // Registering a name a second time replaces the earlier handler.
        this.messageHandlers.put(handlerName, handler);
    }

    private Leoma() {
        this.checkedPermission = new ArrayList<String>();
        this.messageHandlers = new HashMap<String, MessageHandler>();
        this.rights = new JSONObject();
        // Must run after `messageHandlers` and `rights` are created, because it fills both.
        registerHandlers();
        injectFunction = generateInjectFunctionJs();
        leomaInjectJS = IOUtils.readStringFromAssets(CorpContextHolder.getContext(), "LeomaInject.js");
        if (Env.isDebug) {
            initFrameParamsList = new ArrayList<>();
        }
        nativeMap = new HashMap<>();

        // IMAGE_PICK_FROM_GALLERY, IMAGE_PICK_FROM_CAMERA and INIT_FRAME are not listed, so
        // `hasOpen` does not suppress them.
        idempotencyFunction = Arrays.asList(
                ALI_PAY_DEAL,
                VOIP_CALL,
                SYSTEM_CONTACTS,
                IMAGE_PICKER,
                PHOTO_GALLERY,
                SHARE,
                PLATFORM_SHARE,
                CONVERSATION_START,
                CHOOSE_FILE
        );
    }

    private String generateInjectFunctionJs() {
        return IOUtils.readStringFromAssets(CorpContextHolder.getContext(), "injectFunction.js");
    }

    private void generateRights(String apiRights, String functionName) {
        try {
            // For "DeviceInfo:true", `rights` gets "DeviceInfo": true; any text other than exactly
            // "false" counts as true. A key seen on an earlier line keeps its first value. Input
            // without a colon throws ArrayIndexOutOfBoundsException, which the JSONException catch
            // does not handle.
            String[] str = apiRights.split(":");
            String key = str[0];
            String isPermission = str[1];
            if (rights.has(key)) {
                if (rights.has("Handlers")) {
                    rights.getJSONArray("Handlers").put(functionName);
                }
            } else {
                JSONObject rights_info = new JSONObject();
                rights_info.put("Key", key);
                rights_info.put("Platform", "Android");
                rights_info.put("FromVersion", "6.0");
                JSONArray handlers = new JSONArray();
                handlers.put(functionName);
                rights_info.put("Handlers", handlers);
                rights.put(key, !isPermission.equals("false"));
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Returns true for any handler other than init_frame, for null data, and for data that cannot
     * be parsed. For init_frame data without a "backward" key, `optBoolean` gives false.
     */
    private boolean getBackward(LeomaInteractionBean bridgeParam) {
        String handlerName = bridgeParam.getHandler();
        boolean backward = true;
        if (!TextUtils.isEmpty(handlerName) && handlerName.equals(INIT_FRAME)) {
            Object data = bridgeParam.getData();
            if (data != null) {
                try {
                    // Serialising and reparsing lets `data` be any object, such as an InitFrame,
                    // not only a JSON string.
                    JSONObject initFrameJsonParams = new JSONObject(JsonUtils.toJson(data));
                    backward = initFrameJsonParams.optBoolean("backward");
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }
        return backward;
    }

    private String getFrameSite(LeomaInteractionBean bridgeParam) {
        String handlerName = bridgeParam.getHandler();
        String site = null;
        if (!TextUtils.isEmpty(handlerName) && handlerName.equals(INIT_FRAME)) {
            Object data = bridgeParam.getData();
            if (data != null) {
                try {
                    JSONObject initFrameJsonParams = new JSONObject(JsonUtils.toJson(data));
                    JSONObject frame = initFrameJsonParams.optJSONObject("frame");
                    if (frame != null) {
                        // `optString` yields an empty string when "site" is absent, and the caller
                        // treats that as no site.
                        site = frame.optString("site");
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }
        return site;
    }

    public static Leoma getInstance() {
        // The first call also reads the assets and registers every handler.
        if (instance == null)
            instance = new Leoma();
        return instance;
    }

    /**
     * For a listed name, the first call stores it and returns false, and later calls return true
     * until `removeHandlerFromMap`. For example, IMAGE_PICKER gives false and then true. Unlisted
     * names always return false.
     */
    private boolean hasOpen(String str) {
        boolean open = false;
        if (this.needPreventRepeat(str)) {
            if (nativeMap == null) {
                nativeMap = new HashMap<String, String>();
            }
            if (nativeMap.get(str) != null) {
                open = true;
            } else {
                this.nativeMap.put(str, str);
            }
        }
        return open;
    }

    /**
     * Repeats are judged only for init_frame with a non-empty site that is not backward. For
     * example, site "a" returns false and records "a", and a second "a" returns true. A following
     * "b" returns false and records "b". Backward requests return false and leave the record
     * unchanged.
     */
    private boolean hasOpenWebView(LeomaInteractionBean bridgeParam) {
        if (recordWebView == null) {
            recordWebView = "";
        }
        String site = getFrameSite(bridgeParam);
        if (!TextUtils.isEmpty(site)) {
            boolean backward = getBackward(bridgeParam);
            if (backward) {
                return false;
            }
            boolean result;
            if (site.equals(recordWebView)){
                result = true;
            } else {
                result = false;
                recordWebView = site;
            }
            return result;
        }
        return false;
    }

    private void logHandler(String handlerName, LeomaInteractionBean bridgeParam) {
        LeomaLogInfo.getInstance().addLogAtMessageLevel(
                LeomaLogInfo.Status.INVOKEHANDLER,
                bridgeParam.getHandler(), bridgeParam.getData() == null ? null : bridgeParam.getData().toString());
    }

    // 是否需要防止代码重复调用
    private boolean needPreventRepeat(String handlerName) {
        if (TextUtils.isEmpty(handlerName)) {
            return false;
        }
        return idempotencyFunction != null && idempotencyFunction.size() != 0 && idempotencyFunction.contains(handlerName);
    }

    /**
     * Returns the handler's result. Returns null when bridgeParam is null, the call is suppressed
     * as a repeat, or execute throws.
     */
    public Object LeomaInterActionDispatcher(LeomaInteractionBean bridgeParam, WebViewOperationDelegate delegate) {

        if (bridgeParam != null) {
            if (Env.isDebug) {
                record(bridgeParam);
            }
            String handlerName = bridgeParam.getHandler();
            // PLATFORM_SHARE short-circuits before `hasOpen`, so it is never marked in
            // `nativeMap`, although it is on the idempotency list.
            if (handlerName.equals(PLATFORM_SHARE) || !hasOpen(handlerName)) {
                if (!hasOpenWebView(bridgeParam)) {
                    // `handlerName` must be non-null and registered; `isHandlerRegistered` can
                    // check this beforehand.
                    MessageHandler messageHandler = this.messageHandlers.get(handlerName);
                    messageHandler.initMessageHandler(delegate, bridgeParam);
                    logHandler(handlerName, bridgeParam);
                    try {
                        return messageHandler.execute();
                    } catch (Exception e) {
                        e.printStackTrace();
                        // Clears the idempotency mark and the recorded site so the same call can
                        // be retried. After a successful call, both remain set.
                        Leoma.getInstance().removeHandlerFromMap(handlerName);
                        Leoma.getInstance().resetRecordWebView();
                    }
                } else {
                    // The site matched the last recorded init_frame, so the request is logged as a
                    // repeat and nothing runs.
                    LeomaLogInfo.getInstance().addLogAtMessageLevel(
                            LeomaLogInfo.Status.INVOKEHANDLERREPEAT, null, LeomaLogInfo.Status.INVOKEHANDLERREPEAT.name() + " " + bridgeParam.getRawData());
                }
            } else {
                // An idempotent handler is still marked open, so the request is only logged.
                LeomaLogInfo.getInstance().addLogAtMessageLevel(
                        LeomaLogInfo.Status.INVOKEHANDLERREPEAT, null, LeomaLogInfo.Status.INVOKEHANDLERREPEAT.name() + " " + bridgeParam.getRawData());
            }
        }

        return null;
    }

    public void Log(String msg) {
        CorpLog.i("Leoma", msg);
    }

    /**
     * Called only in debug builds, when `initFrameParamsList` exists.
     */
    private void record(LeomaInteractionBean bridgeParam) {
        Object data = bridgeParam.getData();
        String handlerName = bridgeParam.getHandler();
        if (!TextUtils.isEmpty(handlerName) && handlerName.equals(INIT_FRAME) && data != null) {
            Gson gson = new Gson();
            String paramsJson = gson.toJson(data);
            initFrameParamsList.add(paramsJson);
        }
    }

    private void registerHandlers() {
        String api_info = IOUtils.readStringFromAssets(CorpContextHolder.getContext(), "LeomaAPI.js");
        // Splits on any line-ending style. Each line must be "Handler#Key:bool", for example
        // "DeviceApp.device_info#DeviceInfo:true". Lines without exactly one '#', including blank
        // lines, are logged and skipped.
        String[] split = api_info.split("\n|\r\n|\r");
        for (String item : split) {
            String[] names = item.split("#");
            if (names.length == 2) {
                String handlerName = names[0];
                registerHandler(handlerName);
                String handlerRight = names[1];
                generateRights(handlerRight, handlerName);
            } else {
                Log("Error:API Must be like xx#xx,such as DeviceApp.device_info#DeviceInfo:true");
            }
        }
    }

    /**
     * Builds an init_frame request from native code. It carries an InitFrame set to navigate now
     * with the given orientation and fragment, so it can pass through the same dispatcher as web
     * requests.
     */
    public LeomaInteractionBean generateNativeNavigatorRequest(Fragment fragment, int orientation) {
        LeomaInteractionBean leomaInteractionBean = new LeomaInteractionBean();
        leomaInteractionBean.setHandler(Leoma.INIT_FRAME);
        leomaInteractionBean.setInterAction(1);

        InitFrame frame = new InitFrame();
        frame.setNavi(orientation);
        frame.setNow(true);
        frame.setFragment(fragment);

        leomaInteractionBean.setData(frame);
        return leomaInteractionBean;
    }

    public void generateSiteInjectJs(String version, String site, boolean remote, String host, String scheme, int frameIndex, String data) {
        // generate env js
        JSONObject env_js = new JSONObject();
        try {
            env_js.put("site", site);
            env_js.put("version", version);
            env_js.put("remote", remote);
            env_js.put("host", host);
            env_js.put("scheme", scheme);
            env_js.put("frameIndex", frameIndex);
            env_js.put("nativeLogin", false);
            env_js.put("channel", AppInfoUtil.getMarketChannel());
            if (!TextUtils.isEmpty(data)) {
                // `data` must be a JSON object string; otherwise the JSONException is caught and
                // the earlier keys are kept.
                env_js.put("data", new JSONObject(data));
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        currentSiteEnvironmentJs = env_js.toString();

        String siteInjectJs = IOUtils.readStringFromAssets(CorpContextHolder.getContext(), "SiteInject.js");
        String[] injectJsArray = siteInjectJs.split("/\\*\\*/");
        // The env object's outer braces are stripped so its members fill the marker. For example,
        // {"site":"x","version":"1"} becomes "site":"x","version":"1".
        currentSiteInjectJs = injectJsArray[0].
                concat(env_js.toString().substring(1, env_js.toString().length() - 1)).
                concat(injectJsArray[1]);

    }

    public String getCurrentSiteEnvironmentJs() {
        return currentSiteEnvironmentJs;
    }

    public String getCurrentSiteInjectJs() {
        return currentSiteInjectJs;
    }

    public List<String> getInitFrameParamsList() {
        return initFrameParamsList;
    }

    public String getInjectFunction() {
        return injectFunction;
    }

    public String getInjectJs() {

        String injectJs = new String(leomaInjectJS);
        String[] injectJsArray = injectJs.split("/\\*\\$1\\*/");
        // Fills the first marker with configuration members, each ending in a comma so the
        // template's next member can follow.
        String buildJs = "Platform:" + Config.Platform + ", Core:4" + ", Async:" + Config.Async + ", Sync:" + Config.Sync + ",";
        injectJs = injectJsArray[0].
                concat(buildJs).
                concat(injectJsArray[1]);
        injectJsArray = injectJs.split("/\\*\\$2\\*/");
        injectJs = injectJsArray[0].
                concat(rights.toString().substring(1, rights.toString().length() - 1)).
                concat(injectJsArray[1]);
        return injectJs;
    }

    public boolean isHandlerRegistered(String handlerName) {
        if (TextUtils.isEmpty(handlerName)) {
            // Empty or null names are reported as unregistered without touching the map.
            return false;
        }
        return this.messageHandlers.containsKey(handlerName);
    }

    public boolean isPermissionChecked(String permission) {
        return this.checkedPermission.contains(permission);
    }

    public void addCheckedPermission(String permission) {
        this.checkedPermission.add(permission);
    }

    public void removeHandlerFromMap(String handlerName) {
        if (nativeMap != null) {
            // Lets an idempotent handler run again on its next dispatch.
            this.nativeMap.remove(handlerName);
        }
    }

    public void resetRecordWebView() {
        // An empty string matches no non-empty site, so the next init_frame for any site is not
        // treated as a repeat.
        recordWebView = "";
    }

    public void setCurrentSiteEnvironmentJs(String currentSiteEnvironmentJs) {
        // Overrides the value built by `generateSiteInjectJs`.
        this.currentSiteEnvironmentJs = currentSiteEnvironmentJs;
    }

    public void setCurrentSiteInjectJs(String currentSiteInjectJs) {
        this.currentSiteInjectJs = currentSiteInjectJs;
    }

}
