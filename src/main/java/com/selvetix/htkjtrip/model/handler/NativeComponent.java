/*
 * Factory methods each build an anonymous MessageHandler for one native action the web page can
 * call: picking a file, picking and uploading a file, opening a URI with the system, showing a
 * share panel, and uploading a given file path. The two picking handlers launch a system document
 * picker with request code 1024 and register on EventBus. They wait for an OnFileSelected event,
 * then unregister, turn the content URI into a path and finish. Handlers that wait on the user or
 * the network remove themselves from Leoma's handler map under "NativeComponent." plus their name.
 * upload_file refuses paths inside the app's data folder through isAppData, except the folder of
 * picked-file copies.
 */
package com.selvetix.htkjtrip.model.handler;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;

import com.selvetix.htkjtrip.config.CorpEngine;
import com.selvetix.htkjtrip.corpfoundation.base.ActivityStack;
import com.selvetix.htkjtrip.corpfoundation.base.CorpContextHolder;
import com.selvetix.htkjtrip.corpfoundation.base.CorpTaskDispatcher;
import com.selvetix.htkjtrip.corpfoundation.logger.CorpLog;
import com.selvetix.htkjtrip.corpfoundation.utils.IOUtils;
import com.selvetix.htkjtrip.corpfoundation.utils.JsonUtils;
import com.selvetix.htkjtrip.imageloader.imagepicker.model.ImageUploadResponse;
import com.selvetix.htkjtrip.leoma.Leoma;
import com.selvetix.htkjtrip.leoma.MessageHandler;
import com.selvetix.htkjtrip.leoma.ResponseStatusCode;
import com.selvetix.htkjtrip.model.event.OnFileSelected;
import com.selvetix.htkjtrip.model.handler.bean.UploadFileBean;
import com.selvetix.htkjtrip.model.handler.bean.UploadResult;
import com.selvetix.htkjtrip.model.share.ShareObject;
import com.selvetix.htkjtrip.model.share.SharePlatformInfo;
import com.selvetix.htkjtrip.share.ShareEvent;
import com.selvetix.htkjtrip.share.ShareManager;
import com.selvetix.htkjtrip.share.ShareModel;
import com.selvetix.htkjtrip.share.ShareResult;
import com.selvetix.htkjtrip.share.ShareType;
import com.selvetix.htkjtrip.util.FileUtils;
import com.selvetix.htkjtrip.util.Utils;
import com.google.gson.reflect.TypeToken;
import com.lzy.okgo.OkGo;
import com.lzy.okgo.callback.StringCallback;
import com.lzy.okgo.model.HttpParams;
import com.lzy.okgo.model.Response;

import java.io.File;
import java.io.IOException;
import java.io.Serializable;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import okhttp3.MediaType;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 原生交互事件，选择文件等原生交互功能大都在此例中
 */
public class NativeComponent {
    /**
     * 选择文件的操作，选择好后返回文件路径和文件类型。
     * 系统返回的uri是content地址，需要转换成准确的文件路径。
     *
     * @return 返回handler
     */
    public static MessageHandler choose_file() {
        return new MessageHandler() {

            @Override
            public String execute() {
                super.execute();
                if (interactionData.getData() != null) {
                    // The payload string is split on ';' and each entry is mapped to an intent
                    // type. For example, two entries give a two-element finalType, which is passed
                    // to the picker as EXTRA_MIME_TYPES.
                    String[] allowedTypes = interactionData.getData().toString().split(";");
                    if (!IOUtils.isArrayEmpty(allowedTypes)) {
                        Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
                        String[] finalType = new String[allowedTypes.length];
                        for (int i = 0; i < allowedTypes.length; i++) {
                            String type = FileUtils.getFileType(allowedTypes[i]);
                            String typeString = FileUtils.getIntentSpecificTypeByFileType(type);
                            // setType overwrites the type on each pass, so the intent's own type
                            // is the last entry's; the other types reach the picker only through
                            // EXTRA_MIME_TYPES.
                            intent.setType(typeString);
                            finalType[i] = typeString;
                        }
                        intent.putExtra(Intent.EXTRA_MIME_TYPES, finalType);
                        intent.addCategory(Intent.CATEGORY_OPENABLE);
                        // The handler returns without an answer and stays pending until an
                        // OnFileSelected event reaches onFileSelected.
                        ActivityStack.Instance().curr().startActivityForResult(intent, 1024);
                        if (!EventBus.getDefault().isRegistered(this)) {
                            EventBus.getDefault().register(this);
                        }
                        return null;
                    }
                }
                // Null data, or a type list that IOUtils reports as empty, answers Illegal.
                finishHandler(ResponseStatusCode.Illegal, null);
                return null;
            }

            @Subscribe
            public void onFileSelected(OnFileSelected event) {
                // Unregistering first stops later OnFileSelected events from being delivered to
                // this handler again.
                if (EventBus.getDefault().isRegistered(this)) {
                    EventBus.getDefault().unregister(this);
                }
                ResponseStatusCode status;
                Uri uri = event.uri;
                // A null URI in the event answers Cancel.
                if (uri != null) {
                    // Utils.getPath turns the content URI into a file path; an empty result
                    // answers Error.
                    String path = Utils.getPath(CorpContextHolder.getContext(), uri);
                    if (TextUtils.isEmpty(path)) {
                        finishHandler(ResponseStatusCode.Error, null);
                        return;
                    }
                    CorpLog.e("choose_file", "onFileSelected: " + path);
                    File file = new File(path);
                    if ((file != null) && file.exists()) {
                        try {
                            JSONObject jsonObject = new JSONObject();
                            jsonObject.put("filePath", path);
                            // fileType is the text after the last dot. For example,
                            // "report.final.pdf" gives "pdf", while a name with no dot yields the
                            // whole name, since lastIndexOf returns -1 and substring starts at 0.
                            jsonObject.put("fileType", file.getName().substring(file.getName().lastIndexOf(".") + 1));
                            status = ResponseStatusCode.Success;
                            // In this handler, only the success path removes the handler from
                            // Leoma's map.
                            Leoma.getInstance().removeHandlerFromMap("NativeComponent." + "choose_file");
                            finishHandler(status, jsonObject.toString());
                            return;
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                    // A missing file, or a JSON exception while building the answer, falls through
                    // to Error.
                    status = ResponseStatusCode.Error;
                } else {
                    status = ResponseStatusCode.Cancel;
                }
                finishHandler(status, null);
            }
        };
    }

    /**
     * JS调用时传过来文件类型，以及上传地址，文件选择好后上传到服务器，并返回上传上来的url。
     *
     * @return 返回handler
     */
    public static MessageHandler choose_file_upload() {
        return new MessageHandler() {
            // The upload target is read in execute and used later in onFileSelected, so it lives
            // on this handler instance between the two calls.
            private String uploadUrl;

            @Override
            public String execute() {
                super.execute();
                if (interactionData.getData() != null) {
                    try {
                        // The payload must be an object with fileType, a semicolon list, and
                        // uploadUrl; optString gives "" for an absent key. Any exception here ends
                        // as Illegal.
                        JSONObject jsonObject = new JSONObject(JsonUtils.toJson(interactionData.getData()));
                        String[] allowedTypes = jsonObject.optString("fileType").split(";");
                        uploadUrl = jsonObject.optString("uploadUrl");
                        if (!IOUtils.isArrayEmpty(allowedTypes)) {
                            Intent i = new Intent(Intent.ACTION_GET_CONTENT);
                            String[] finalType = new String[allowedTypes.length];
                            for (int j = 0; j < allowedTypes.length; j++) {
                                String type = FileUtils.getFileType(allowedTypes[j]);
                                String typeString = FileUtils.getIntentSpecificTypeByFileType(type);
                                i.setType(typeString);
                                finalType[j] = typeString;
                            }
                            i.putExtra(Intent.EXTRA_MIME_TYPES, finalType);
                            i.addCategory(Intent.CATEGORY_OPENABLE);
                            ActivityStack.Instance().curr().startActivityForResult(i, 1024);
                            if (!EventBus.getDefault().isRegistered(this)) {
                                EventBus.getDefault().register(this);
                            }
                            return null;
                        }
                        finishHandler(ResponseStatusCode.Illegal, null);
                        return null;
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
                finishHandler(ResponseStatusCode.Illegal, null);
                return null;
            }

            @Subscribe
            public void onFileSelected(OnFileSelected event) {
                // Unlike choose_file, this handler is removed from the map up front, on every
                // outcome, before the upload result is known.
                Leoma.getInstance().removeHandlerFromMap("NativeComponent." + "choose_file_upload");
                if (EventBus.getDefault().isRegistered(this)) {
                    EventBus.getDefault().unregister(this);
                }
                ResponseStatusCode status;
                Uri uri = event.uri;
                if (uri != null) {
                    String path = Utils.getPath(CorpContextHolder.getContext(), uri);
                    if (TextUtils.isEmpty(path)) {
                        finishHandler(ResponseStatusCode.Error, null);
                        return;
                    }
                    CorpLog.e("choose_file", "onFileSelected: " + path);
                    File file = new File(path);
                    if ((file != null) && file.exists()) {
                        try {
                            List<HttpParams.FileWrapper> files = new ArrayList<>();
                            // The file is sent as a single multipart part named "file", with its
                            // file name URL-encoded.
                            files.add(new HttpParams.FileWrapper(file, URLEncoder.encode(file.getName()), MediaType.parse("multipart/form-data")));
                            OkGo.<String>post(uploadUrl)
                                    .addFileWrapperParams("file", files)
                                    .execute(new StringCallback() {
                                        @Override
                                        public void onError(Response<String> response) {
                                            super.onError(response);
                                            finishHandler(ResponseStatusCode.Error, null);
                                        }

                                        @Override
                                        public void onSuccess(Response<String> response) {
                                            // Only HTTP 200 with a non-empty body counts as
                                            // success; anything else is routed to onError and
                                            // answered Error.
                                            if (response.code() == 200 && response.body().length() > 0) {
                                                CorpLog.e("upload_file", "onSuccess: " + response.body());
                                                // The body is parsed as an ImageUploadResponse, and
                                                // its getData value becomes the url of the
                                                // UploadResult sent back.
                                                ImageUploadResponse entity = JsonUtils.fromJson(response.body(), new TypeToken<ImageUploadResponse>() {
                                                });
                                                UploadResult result = new UploadResult();
                                                result.setUrl(entity.getData());
                                                finishHandler(ResponseStatusCode.Success, result);
                                            } else {
                                                onError(response);
                                            }
                                        }
                                    });
                            // Returns without answering; one of the StringCallback methods answers
                            // when the request ends.
                            return;
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                    status = ResponseStatusCode.Error;
                } else {
                    status = ResponseStatusCode.Cancel;
                }
                finishHandler(status, null);
            }
        };
    }

    /**
     * 交给系统打开文件。
     *
     * @return 返回handler
     */
    public static MessageHandler open_file() {
        return new MessageHandler() {
            @Override
            public Object execute() {
                super.execute();
                ResponseStatusCode status;
                if ((interactionData.getData() != null)) {
                    // The payload string is parsed as a URI and handed to any activity that can
                    // view it. FLAG_ACTIVITY_NEW_TASK is needed because the start goes through the
                    // application context rather than an activity.
                    Uri uri = Uri.parse(interactionData.getData().toString());
                    Intent intent = new Intent(Intent.ACTION_VIEW, uri);
                    intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    try {
                        CorpContextHolder.getApplication().startActivity(intent);
                        status = ResponseStatusCode.Success;
                    } catch (RuntimeException e) {
                        e.printStackTrace();
                        status = ResponseStatusCode.Error;
                    }
                } else {
                    status = ResponseStatusCode.Illegal;
                }
                return finishHandler(status, null);
            }
        };
    }

    /**
     * JS调用原生的分享功能，分享完成后返回的结果忽略，直接删除handler。
     *
     * @return 返回handler
     */
    public static MessageHandler share() {
        return new MessageHandler() {
            @Override
            public Object execute() {
                super.execute();
                ResponseStatusCode status;
                JSONObject jsonObject;
                try {
                    jsonObject = new JSONObject(JsonUtils.toJson(interactionData.getData()));
                } catch (Exception e) {
                    e.printStackTrace();
                    status = ResponseStatusCode.Error;
                    return finishHandler(status, null);
                }
                // The panel is shown only when the payload has a "show" key and a web activity is
                // current; otherwise the call answers Error.
                if (jsonObject.has("show") && CorpEngine.currentWebActivity() != null) {
                    if (!EventBus.getDefault().isRegistered(this)) {
                        EventBus.getDefault().register(this);
                    }
                    final ShareObject shareData = JsonUtils.fromJson(jsonObject.toString(), ShareObject.class);
                    final ArrayList<SharePlatformInfo> platformInfoList = shareData.getPlatforms();
                    int platform = 0;   //分享平台
                    final Map<Integer, String> iconMap = new HashMap<>();
                    for (SharePlatformInfo platformInfo : platformInfoList) {
                        // Platform values are ORed into one mask, and each one is mapped to its
                        // logo URL. For example, platforms 1 and 4 give finalPlatform 5.
                        platform |= platformInfo.getPlatform();
                        iconMap.put(platformInfo.getPlatform(), platformInfo.getLogoUrl());
                    }
                    final ShareManager shareManager = new ShareManager(CorpEngine.currentActivity());

                    final int finalPlatform = platform;
                    CorpTaskDispatcher.runOnUIThread(new Runnable() {
                        @Override
                        public void run() {
                            shareManager.doCustomShare(new ShareManager.CTShareDataSourceListener() {
                                @Override
                                public ShareModel getShareModel(ShareType sharetype) {
                                    ShareModel shareModel = new ShareModel(shareData.getShareTitle(), shareData.getShareInfo(), shareData.getShareUrl(), shareData.getShareImg());
                                    shareModel.setIconMap(iconMap);
                                    // For Sina Weibo, the handler is removed from the map as soon
                                    // as its share model is built, before any share result
                                    // arrives.
                                    if (sharetype == ShareType.ShareTypeSinaWeibo) {
                                        Leoma.getInstance().removeHandlerFromMap("NativeComponent." + "share");
                                    }
                                    return shareModel;
                                }
                            }, new ShareManager.CTShareResultListener() {
                                @Override
                                public void onShareResultBlock(ShareResult result, ShareType shareType, String message) {
                                    Leoma.getInstance().removeHandlerFromMap("NativeComponent." + "share");
                                }
                            }, finalPlatform);
                        }
                    });
                    // Success is answered as soon as the panel is scheduled, without waiting for
                    // the share outcome; that outcome only removes the handler.
                    status = ResponseStatusCode.Success;
                } else {
                    status = ResponseStatusCode.Error;
                }
                return finishHandler(status, null);
            }

            @Subscribe
            public void onShareEvent(ShareEvent event) {
                // A ShareEvent also removes the handler and ends the EventBus registration made in
                // execute.
                Leoma.getInstance().removeHandlerFromMap("NativeComponent." + "share");
                if (EventBus.getDefault().isRegistered(this))
                    EventBus.getDefault().unregister(this);
            }
        };
    }

    /**
     * 上传文件的方法，此方法只处理上传过程及结果回调，文件选择部分并不在此处处理。
     *
     * @return 返回handler
     */
    public static MessageHandler upload_file() {
        return new MessageHandler() {

            @Override
            public String execute() {
                super.execute();
                ResponseStatusCode status;
                if (interactionData.getData() != null) {
                    // The payload is mapped onto UploadFileBean; uploadUrl, fileType and filePath
                    // must all be non-empty, or the call answers Illegal.
                    UploadFileBean fileBean = JsonUtils.fromJson(JsonUtils.toJson(interactionData.getData()), UploadFileBean.class);
                    if (TextUtils.isEmpty(fileBean.getUploadUrl()) || TextUtils.isEmpty(fileBean.getFileType()) || TextUtils.isEmpty(fileBean.getFilePath())) {
                        finishHandler(ResponseStatusCode.Illegal, null);
                        return null;
                    }
                    File file = new File(fileBean.getFilePath());
                    // The app's own data, bar the copies of picked files, stays on the device.
                    if (isAppData(file)) {
                        finishHandler(ResponseStatusCode.Illegal, null);
                        return null;
                    }
                    if ((file != null) && file.exists()) {
                        // Posts the file as fileData, together with the fileType and uploadParams
                        // fields from the payload.
                        OkGo.<String>post(fileBean.getUploadUrl())
                                .params("fileData", file)
                                .params("fileType", fileBean.getFileType())
                                .params("uploadParams", fileBean.getUploadParams())
                                .execute(new StringCallback() {
                                    @Override
                                    public void onError(Response<String> response) {
                                        super.onError(response);
                                        // The failure answer is a JSON object with Result false,
                                        // Errcode set to the response code, a fixed
                                        // network-failure message and an empty Response, sent with
                                        // status ErrorTip.
                                        JSONObject jsonObject = new JSONObject();
                                        try {
                                            jsonObject.put("Result", false);
                                            jsonObject.put("Errcode", response.code());
                                            jsonObject.put("ErrMessage", "网络请求失败");
                                            jsonObject.put("Response", "");
                                        } catch (JSONException e) {
                                            e.printStackTrace();
                                        }
                                        finishHandler(ResponseStatusCode.ErrorTip, jsonObject.toString());
                                    }

                                    @Override
                                    public void onSuccess(Response<String> response) {
                                        if (response.code() == 200 && response.body().length() > 0) {
                                            CorpLog.e("upload_file", "onSuccess: " + response.body());
                                            // The raw response body is passed back unchanged.
                                            finishHandler(ResponseStatusCode.Success, response.body());
                                        } else {
                                            onError(response);
                                        }
                                    }
                                });
                        return null;
                    }
                    // A file that does not exist answers Error; null payload data answers Illegal.
                    status = ResponseStatusCode.Error;
                } else {
                    status = ResponseStatusCode.Illegal;
                }
                finishHandler(status, null);
                return null;
            }
        };
    }

    /** Whether the file lies in the app's own data folder, other than the copies of picked files. */
    private static boolean isAppData(File file) {
        Context context = CorpContextHolder.getContext();
        try {
            // Canonical paths resolve ".." and symbolic links before the prefixes are compared.
            // The trailing separator stops a sibling such as "/d/app2" from matching "/d/app".
            // With data dir "/d/app", "/d/app/files/a.db" counts as app data, while a file under
            // the cache's PICKED_FOLDER does not.
            String path = file.getCanonicalPath() + File.separator;
            return path.startsWith(new File(context.getApplicationInfo().dataDir).getCanonicalPath() + File.separator)
                    && !path.startsWith(new File(context.getCacheDir(), Utils.PICKED_FOLDER).getCanonicalPath() + File.separator);
        } catch (IOException e) {
            // A path that cannot be resolved is treated as app data, so upload_file refuses it.
            return true;
        }
    }
}
