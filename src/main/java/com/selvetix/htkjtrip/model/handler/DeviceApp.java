/*
 * Static factories that build MessageHandler objects for web-page requests about the device and
 * the app. Each handler's execute() reads its payload from interactionData and replies through
 * finishHandler with a ResponseStatusCode and an optional result. A new handler instance is
 * created per call, but several handlers share persistent state through SharedPreferences and
 * CorpConfig. The resource path runs from res_update through fetchCustomResource to
 * getCustomResource, which posts to the server and, on HTTP 200, merges the returned loading
 * image, bar icons and colours into the custom resource preferences and records the version under
 * PREF_RES_VER. app_clear_cache wipes those same preferences along with web resource files,
 * caches, site version records and native storage.
 */
package com.selvetix.htkjtrip.model.handler;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

import com.selvetix.htkjtrip.config.CorpConfig;
import com.selvetix.htkjtrip.config.CorpEngine;
import com.selvetix.htkjtrip.corpfoundation.base.Config;
import com.selvetix.htkjtrip.corpfoundation.base.CorpContextHolder;
import com.selvetix.htkjtrip.corpfoundation.http.NetworkResponse;
import com.selvetix.htkjtrip.corpfoundation.logger.CorpLog;
import com.selvetix.htkjtrip.corpfoundation.utils.DeviceUtils;
import com.selvetix.htkjtrip.corpfoundation.utils.JsonUtils;
import com.selvetix.htkjtrip.corpfoundation.utils.SharedPreferenceUtils;
import com.selvetix.htkjtrip.imageloader.CommonUtil;
import com.selvetix.htkjtrip.leoma.MessageHandler;
import com.selvetix.htkjtrip.leoma.ResponseStatusCode;
import com.selvetix.htkjtrip.leoma.model.ResourceUpdateBean;
import com.selvetix.htkjtrip.model.dto.Bar;
import com.selvetix.htkjtrip.model.dto.CustomResourceUpdate;
import com.selvetix.htkjtrip.model.dto.DeviceAppInfo;
import com.selvetix.htkjtrip.model.dto.PushToken;
import com.selvetix.htkjtrip.model.event.SwitchLanguageEvent;
import com.selvetix.htkjtrip.model.http.HttpApis;
import com.selvetix.htkjtrip.model.http.extension.HttpUtils;
import com.selvetix.htkjtrip.model.navigator.CorpBusinessNavigator;
import com.selvetix.htkjtrip.util.AppUtils;
import com.selvetix.htkjtrip.util.SharedPrefUtils;
import com.google.gson.JsonObject;
import com.google.gson.reflect.TypeToken;
import com.lzy.okgo.OkGo;
import com.lzy.okgo.callback.StringCallback;
import com.lzy.okgo.model.Response;

import java.io.File;
import java.io.IOException;
import java.math.BigDecimal;
import java.util.Iterator;
import java.util.Locale;

import org.apache.commons.io.FileUtils;
import org.greenrobot.eventbus.EventBus;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 应用设备处理器
 *
 */
public class DeviceApp {

    /**
     * 获取自定义资源
     * @param api 接口地址
     * @param version 版本
     */
    public static void fetchCustomResource(String api, String version) {
        // Public entry to the custom resource download; res_update calls it with the version that
        // should be recorded once the download has been stored.
        getCustomResource(api, version);
    }

    /**
     * 获取用户定位
     *
     * @return
     */
    public static MessageHandler amap_location() {
        // Each call returns a new AMapLocationHandler, so no location state is shared between
        // requests through this factory.
        return new AMapLocationHandler();
    }

    /**
     * 返回app缓存大小（包括H5和文件系统的大小)
     *
     * @return
     */
    public static MessageHandler app_cache_size() {
        MessageHandler handler = new MessageHandler() {
            @Override
            public Object execute() {
                super.execute();
                // The payload is cast directly to a String naming the target unit, which is then
                // compared case-insensitively after trimming.
                String unit = (String) interactionData.getData();
                // The three cache sizes are summed in KB, and the branches below convert from that
                // base.
                double size = AppUtils.getH5CacheSize() + AppUtils.getFileCacheSize() + AppUtils.getImageCaheSize();//单位为KB
                // Any unit other than b, mb or gb falls through and leaves the KB figure as it is.
                // Example: 1500 KB with "MB" gives 1500 / 1024 = 1.46484375, reported as 1.46;
                // with "GB" the same cache gives about 0.0014, reported as 0.00.
                if (unit.toLowerCase(Locale.getDefault()).trim().equals("b")) {//转化为B单位
                    size = size * 1024;
                } else if (unit.toLowerCase(Locale.getDefault()).trim().equals("mb")) {//转化为MB单位
                    size = size / 1024;
                } else if (unit.toLowerCase(Locale.getDefault()).trim().equals("gb")) {//转化为GB单位
                    size = (size / 1024) / 1024;
                }
                // The double is wrapped in a BigDecimal and rounded HALF_UP to two places, then
                // handed back to the caller as a double.
                BigDecimal bd = new BigDecimal(size);
                bd = bd.setScale(2, BigDecimal.ROUND_HALF_UP);//保留两位小数
                return finishHandler(ResponseStatusCode.Success, bd.doubleValue());
            }
        };
        return handler;
    }

    /**
     * 清除APP缓存的方法
     * 1. 清除H5的缓存
     * 2. 清除Web资源文件和缓存目录
     * 3. 清除站点版本记录
     * 4. 清除引导页设置
     * 5. 清除自定义资源
     * 6. 清除原生存储的模块
     *
     * @return
     */
    public static MessageHandler app_clear_cache() {
        CorpLog.e("DeviceApp","DeviceApp:app_clear_cache()");
        MessageHandler handler = new MessageHandler() {
            @Override
            public Object execute() {
                super.execute();

                //*****放在主线程中去运行*****
                CorpContextHolder.getUIHandler().post(new Runnable() {
                    @Override
                    public void run() {
                        // These two calls are posted to the main thread and run later, so they may
                        // finish after this handler has already reported Success; every other step
                        // below runs on the thread that called execute().
                        CorpBusinessNavigator.getInstance().clearWVCache();
                        AppUtils.deleteH5CacheFile();//清除H5缓存内容
                    }
                });

                /*********************start delete web resource files***********************/
                File webResourceFile = new File(CorpConfig.WEBRESOURCE_FILE_PATH);
                try {
                    // Each deletion has its own try, so a failure here is only printed and the
                    // later clearing steps still run.
                    FileUtils.deleteDirectory(webResourceFile);
                } catch (IOException e) {
                    e.printStackTrace();
                }

                //清空站点版本记录文件
                SharedPrefUtils.getCompleteCorpSitesPref().edit().clear().commit();

                //清空所有缓存
                File cache = new File(CorpConfig.CACHE_FOLDER);
                try {
                    FileUtils.deleteDirectory(cache);
                } catch (IOException e) {
                    e.printStackTrace();
                }

                //清除地址下载的版本记录缓存
                if (!TextUtils.isEmpty(CorpConfig.CORPSITES)) {
                    try {
                        // CORPSITES is read as a JSON object keyed by site name, each value
                        // holding a version; each key maps to one SharedPreferences file whose
                        // name is built below.
                        JSONObject corpsitesObj = new JSONObject(CorpConfig.CORPSITES);
                        Iterator<String> itr = corpsitesObj.keys();
                        String key, version;
                        while (itr.hasNext()) {
                            key = itr.next();//site name as key
                            // Slashes in the key become underscores, and the key and version are
                            // joined by an extra underscore. For example, key "trip/" with version
                            // "1.2/" gives "trip__1.2/", which the check below turns into
                            // "trip__1.2".
                            version = (((key.replace("/", "_") + "_"))) + corpsitesObj.getJSONObject(key).optString("version");
                            //如果名字以/符号结尾的话，文件名需要改动一下，sp命名方式避免出现/符号
                            if (version.endsWith("/")) {
                                version = version.replace("/", "");
                            }
                            // A null result is skipped, so a site without a stored file is passed
                            // over.
                            SharedPreferences sp = SharedPreferenceUtils.getSharedPreferences(version);
                            if (sp != null) {
                                sp.edit().clear().commit();
                            }
                        }
                    } catch (JSONException e) {
                        // The catch sits outside the loop, so a parse error stops the loop at the
                        // failing key and later sites keep their files.
                        e.printStackTrace();
                    }
                }
                /*********************end*********************/

                //清空引导页设置
                SharedPrefUtils.saveGuideImages("");

                //清空自定义资源
                SharedPrefUtils.getCustomResourcePref().edit().clear().commit();

                //清空当前命名空间下的原生存储模块中的消息
                SharedPreferences namespacePref = CorpConfig.appContext.getSharedPreferences("NativeStorage", Context.MODE_PRIVATE);
                // apply() writes asynchronously, unlike the commit() calls above, which finish
                // before returning.
                namespacePref.edit().clear().apply();

                // NativeStorage.sessions is cleared together with its preference file, so the
                // static sessions object is emptied as well as the stored data.
                NativeStorage.sessions.clear();

                CorpLog.d("app_clear_cache","done");

                return finishHandler(ResponseStatusCode.Success,"app端清空缓存执行完毕");
            }
        };
        return handler;
    }

    /**
     * 返回app信息
     *
     * @return
     */
    public static MessageHandler app_info() {
        MessageHandler handler = new MessageHandler() {
            @Override
            public Object execute() {
                super.execute();
                // The reply carries the OS release, the app version name and the "android"
                // platform; the identifier is left empty.
                DeviceAppInfo appInfo = new DeviceAppInfo();
                appInfo.setOs_version(DeviceUtils.getReleaseVersion());
                appInfo.setApp_identifier("");//暂无
                appInfo.setApp_version(DeviceUtils.getVersionName());
                appInfo.setPlatform("android");
                return finishHandler(ResponseStatusCode.Success, appInfo);
            }
        };
        return handler;
    }

    /**
     * 绑定设别
     *
     * @return
     */
    public static MessageHandler bind_device() {
        MessageHandler handler = new MessageHandler() {
            @Override
            public Object execute() {
                super.execute();
                ResponseStatusCode responseStatusCode;
                // Only a null payload is rejected as Illegal; an empty string still answers
                // Success but skips binding.
                if (interactionData.getData() == null) {
                    responseStatusCode = ResponseStatusCode.Illegal;
                } else {
                    String pushToken = interactionData.getData().toString();
                    if (!TextUtils.isEmpty(pushToken)) {
                        // This handler does not inspect any outcome of the bind call; it answers
                        // Success once the call returns.
                        HttpApis.bindPushToken(pushToken);
                    }
                    responseStatusCode = ResponseStatusCode.Success;
                }
                return finishHandler(responseStatusCode, null);
            }
        };
        return handler;
    }

    /**
     * 控制台日志输出
     *
     * @return
     */
    public static MessageHandler console_log() {
        MessageHandler handler = new MessageHandler() {
            @Override
            public Object execute() {
                super.execute();
                // Non-string payloads are logged through toString(); a null or empty payload logs
                // nothing, and the reply is Success in every case.
                String log = interactionData.getData() == null ? null : interactionData.getData().toString();
                if (!TextUtils.isEmpty(log)) {
                    CorpLog.d("DeviceApp.console_log", log);
                }
                return finishHandler(ResponseStatusCode.Success, null);
            }
        };
        return handler;
    }

    /**
     * 复制到剪贴板
     *
     * @return
     */
    public static MessageHandler copy_to_paste_board() {

        MessageHandler localBean = new MessageHandler() {
            @Override
            public String execute() {
                super.execute();
                // The payload must be a String for this cast; an empty one leaves the clipboard
                // untouched.
                String infoToCopy = (String) interactionData.getData();
                if (!TextUtils.isEmpty(infoToCopy)) {
                    ClipboardManager cmb = (ClipboardManager) CorpConfig.appContext.getSystemService(Context.CLIPBOARD_SERVICE);
                    ClipData data = ClipData.newPlainText("infoToCopy", infoToCopy);
                    cmb.setPrimaryClip(data);
                }
                // Unlike the other handlers here, this one returns null without calling
                // finishHandler.
                return null;
            }
        };

        return localBean;
    }


    /**
     * 相机权限
     *
     * @return
     */
    public static MessageHandler device_camera_permission() {
        return new MessageHandler() {
            @Override
            public Object execute() {
                super.execute();
                //检测相机权限
                if (!CommonUtil.checkCameraPermission(CorpConfig.appContext)) {
                    CommonUtil.requestCameraPermission(CorpConfig.actContext);
                    CorpLog.e("checkCameraPermission","需要授予应用调用相机的权限");
                }
                JsonObject jsonObj = new JsonObject();
                jsonObj.addProperty("isCameraGranted", CommonUtil.checkCameraPermission(CorpConfig.appContext));
                return finishHandler(ResponseStatusCode.Success, jsonObj);
            }
        };
    }

    /**
     * 相册权限,小米手机去适配权限
     *
     * @return
     */
    public static MessageHandler device_gallery_permission() {
        return new MessageHandler() {
            @Override
            public Object execute() {
                super.execute();

                //小米手机去设置相册授权
                if (!CommonUtil.checkAlbumPermission(CorpConfig.actContext)){
                    CommonUtil.goToXiaomiPermissionSettings(CorpConfig.actContext);
                }

                JsonObject jsonObj = new JsonObject();
                jsonObj.addProperty("isGalleryGranted", CommonUtil.checkAlbumPermission(CorpConfig.appContext));
                return finishHandler(ResponseStatusCode.Success, jsonObj);
            }
        };
    }

    /**
     * 获取手机屏幕的信息
     *
     * @return
     */
    public static MessageHandler device_info() {
        return new MessageHandler() {
            @Override
            public Object execute() {
                super.execute();
                JsonObject jsonObject = new JsonObject();
                // Width and height come from Config's stored screen size, and the device UUID is
                // sent as deviceId.
                jsonObject.addProperty("width", Config.ScreenWidth);
                jsonObject.addProperty("height", Config.ScreenHeight);
                jsonObject.addProperty("deviceId", DeviceUtils.getUUID());
                return finishHandler(ResponseStatusCode.Success, jsonObject);
            }
        };
    }

    /**
     * 获取地理位置
     *
     * @return
     */
    public static MessageHandler geo_location() {
        return new GeoLocationHandler();
    }

    /**
     * 更新自定义资源
     *
     * @param url          自定义资源接口url
     * @param resourceVer 资源版本号
     */
    private static void getCustomResource(String url, final String resourceVer) {
        // The API path is joined to the current home location's domain; the request below is a
        // POST with no body.
        url = HttpUtils.concatAPItoDomain(url, CorpEngine.homeLocation().toString());
        //输出接口地址
        CorpLog.d("getCustomResource",url);
        // Only onSuccess is overridden, so a failed request stores nothing and leaves PREF_RES_VER
        // unchanged. A later non-forced res_update will therefore try again.
        OkGo.<String>post(url)
                .execute(new StringCallback() {
                    @Override
                    public void onSuccess(Response<String> response) {
                        // A body that arrives with any code other than 200 is ignored in the same
                        // way.
                        if (response.code() == 200) {
                            CorpLog.d("getCustomResource", "Get Custom Resource Success");
                            NetworkResponse<CustomResourceUpdate> data =
                                    JsonUtils.fromJson(response.body(),
                                            new TypeToken<NetworkResponse<CustomResourceUpdate>>() {
                                            });
                            CustomResourceUpdate customResourceUpdate = data.getResponse();
                            SharedPreferences customResourcePref = SharedPrefUtils.getCustomResourcePref();
                            //是否删除自定义资源
                            if (customResourceUpdate.isDeleteNativeResource()) {
                                customResourcePref.edit().clear().apply();
                                return;
                            }
                            SharedPreferences.Editor customResourceEditor = customResourcePref.edit();
                            // Each field is written only when present, so a partial update merges
                            // with the values already stored instead of replacing them.
                            if (!TextUtils.isEmpty(customResourceUpdate.getLoading())) {
                                customResourceEditor.putString("loading", customResourceUpdate.getLoading());
                            }
                            Bar bar = customResourceUpdate.getBar();
                            if (bar != null) {
                                if (!TextUtils.isEmpty(bar.getBack())) {
                                    customResourceEditor.putString("back", bar.getBack());
                                }
                                if (!TextUtils.isEmpty(bar.getClose())) {
                                    customResourceEditor.putString("close", bar.getClose());
                                }
                                if (!TextUtils.isEmpty(bar.getHome())) {
                                    customResourceEditor.putString("home", bar.getHome());
                                }
                                // Colours are signed ARGB ints (opaque ones are negative), stored
                                // as decimal strings. Zero (absent) leaves any earlier stored colour
                                // unchanged.
                                if (bar.getBackground() != 0) {
                                    customResourceEditor.putString("background", String.valueOf(bar.getBackground()));
                                }
                                if (bar.getForeground() != 0) {
                                    customResourceEditor.putString("foreground", String.valueOf(bar.getForeground()));
                                }
                                if (bar.getForegroundS() != 0) {
                                    customResourceEditor.putString("foregroundS", String.valueOf(bar.getForegroundS()));
                                }
                            }
                            // The edits are applied asynchronously, and the version is recorded
                            // right after without waiting for that write.
                            customResourceEditor.apply();
                            //如果存储成功，那么保存当前版本号
                            SharedPreferenceUtils.putString("PREF_RES_VER", resourceVer);
                        }
                    }
                });
    }

    /**
     * 获取push token
     *
     * @return
     */
    public static MessageHandler push_token() {
        return new MessageHandler() {
            @Override
            public Object execute() {
                super.execute();
                PushToken pushToken = new PushToken();
                // The token is whatever CorpConfig.PUSH_TOKEN holds at this moment, and the
                // identifier is the app's package name.
                pushToken.setToken(CorpConfig.PUSH_TOKEN);
                pushToken.setIdentifier(CorpConfig.appContext.getPackageName());
                pushToken.setPlatform("android");
                pushToken.setUuid(DeviceUtils.getUUID());
                return finishHandler(ResponseStatusCode.Success, pushToken);
            }
        };
    }

    /**
     * 更新资源
     *
     * @return
     */
    public static MessageHandler res_update() {
        return new MessageHandler() {
            @Override
            public Object execute() {
                super.execute();
                // The payload is serialized back to JSON and parsed as ResourceUpdateBean, so the
                // payload is read through whichever of its fields match that class.
                ResourceUpdateBean resourceUpdateBean =
                        JsonUtils.fromJson(JsonUtils.toJson(interactionData.getData()), ResourceUpdateBean.class);
                //是否强制更新
                if (resourceUpdateBean.isForce()) {
                    //如果自定义资源接口的地址不为空
                    if (!TextUtils.isEmpty(resourceUpdateBean.getApi())) {
                        // A forced update downloads whenever an API is given, whatever version is
                        // stored.
                        fetchCustomResource(resourceUpdateBean.getApi(), resourceUpdateBean.getVer());
                    }
                } else {//非强制更新
                    String taskVer = resourceUpdateBean.getVer();
                    // Example: a stored "3" with a requested "4" starts a download that records
                    // "4" on success, while a stored "4" skips it. An empty stored value differs
                    // from any non-empty requested version.
                    String currentVer = SharedPreferenceUtils.getString("PREF_RES_VER", "");
                    //资源不同，则更新资源
                    if (!taskVer.equals(currentVer) && !TextUtils.isEmpty(resourceUpdateBean.getApi())) {
                        fetchCustomResource(resourceUpdateBean.getApi(), taskVer);
                    }
                }
                // Success is returned at once, before any download started above has finished.
                return finishHandler(ResponseStatusCode.Success, null);
            }
        };
    }

    /**
     * 站点的更新
     *
     * @return
     */
    public static MessageHandler site_update() {
        return new MessageHandler() {
            @Override
            public Object execute() {
                super.execute();
                // Acknowledges with Success and no data; nothing else is done.
                return finishHandler(ResponseStatusCode.Success, null);
            }
        };
    }

    /**
     * 切换APP的语言
     *
     * @return
     */
    public static MessageHandler switch_language_context() {
        return new MessageHandler() {
            @Override
            public Object execute() {
                super.execute();
                ResponseStatusCode responseStatusCode;
                String language = interactionData.getData() == null ? null : interactionData.getData().toString();
                if (TextUtils.isEmpty(language)) {
                    // A missing or empty language answers Error, not the Illegal code that
                    // bind_device uses.
                    responseStatusCode = ResponseStatusCode.Error;
                } else {
                    // The order is fixed: the language is applied first, then a
                    // SwitchLanguageEvent is posted on the default EventBus, and then the push
                    // token stored in NativeStorage under "token" is bound again.
                    DeviceUtils.shouldUpdateAppLanguage(language, false);
                    EventBus.getDefault().post(new SwitchLanguageEvent());
                    HttpApis.bindPushToken(NativeStorage.getValueFromStorage("token"));
                    responseStatusCode = ResponseStatusCode.Success;
                }
                return finishHandler(responseStatusCode, null);
            }
        };
    }
}
