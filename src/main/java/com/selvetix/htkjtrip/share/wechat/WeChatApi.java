/*
 * Wraps one IWXAPI instance in a process-wide singleton that sends webpage or image messages to a
 * chat or to the timeline scene. generate creates the instance, or swaps in a new non-null context
 * and re-creates the API. Each share method reads a ShareModel on a new thread, because preparing
 * the thumbnail can download or decode large images. When a page URL is present, or when no image
 * is given at all, a webpage message is sent. Otherwise an image message is built from the local
 * file or from the model's bitmap. decodeShareBitmap keeps the full image under 10 MB of JPEG
 * data, while ShareUtil.getShareBitmap supplies a thumbnail of at most 32 KB for local files.
 */
package com.selvetix.htkjtrip.share.wechat;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.text.TextUtils;

import com.selvetix.htkjtrip.corpfoundation.base.MyContextWrapper;
import com.selvetix.htkjtrip.share.R;
import com.selvetix.htkjtrip.share.ShareModel;
import com.selvetix.htkjtrip.share.util.ShareUtil;
import com.tencent.mm.sdk.modelmsg.SendMessageToWX;
import com.tencent.mm.sdk.modelmsg.WXImageObject;
import com.tencent.mm.sdk.modelmsg.WXMediaMessage;
import com.tencent.mm.sdk.modelmsg.WXWebpageObject;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.IWXAPIEventHandler;
import com.tencent.mm.sdk.openapi.WXAPIFactory;

import java.io.File;

public class WeChatApi {

    /**
     * Used as the scene value in shareToWeChat.
     */
    public final static int SHARE_TO_FRIEND = 0;
    public final static int SHARE_TO_TIMELINE = 2;

    /**
     * The single shared instance. It is not synchronized, so concurrent first calls could each
     * create one.
     */
    private static WeChatApi instance;
    private Context mContext;
    private IWXAPI mWeChatApi;

    /**
     * A null context returns the existing instance unchanged. A non-null context replaces the
     * stored one and re-runs initSDK.
     */
    public static WeChatApi generate(Context context) {
        if (null == instance)
            instance = new WeChatApi(context);
        else {
            // Re-initialising binds a new IWXAPI to the new context.
            if (null != context) {
                instance.mContext = context;
                instance.initSDK();
            }
        }
        return instance;
    }

    public static WeChatApi generate() {
        return generate(null);
    }

    private WeChatApi(Context context) {
        this.mContext = context;
        initSDK();
    }

    /**
     * Tries a full decode first. If that fails or its JPEG encoding exceeds 10 MB, it re-decodes
     * with doubling sample sizes.
     */
    private Bitmap decodeShareBitmap(String url) {
        Bitmap bitmap = BitmapFactory.decodeFile(url);
        if (bitmap != null) {
            byte[] shareByteArray = ShareUtil.bmpToByteArray(bitmap, false);
//            图片数据超过10M时丢弃，改为压缩读取
            if (shareByteArray.length > 10 * 1024 * 1024) {
                bitmap.recycle();
                bitmap = null;
            }
        }
//如果没有数据
        if (bitmap == null && !TextUtils.isEmpty(url) && new File(url).exists()) {
//不压缩图片
            int scale = 1;
            bitmap = ShareUtil.getBitmap(url, scale);
//如果图片大于10M开始压缩
            while (ShareUtil.bmpToByteArray(bitmap, false).length > 10 * 1024 * 1024) {
//每次以2倍的比例压缩
                scale = scale * 2;
                bitmap = ShareUtil.getBitmap(url, scale);
            }

        }
        return bitmap;
    }

    /**
     * Registration happens only when the app is installed, so a later install needs another
     * generate call with a context.
     */
    private void initSDK() {

        mWeChatApi = WXAPIFactory.createWXAPI(mContext, "YOUR_WECHAT_APP_ID", true);
        // Registration uses the same app id that was passed to createWXAPI.
        if (mWeChatApi.isWXAppInstalled()) {
            mWeChatApi.registerApp("YOUR_WECHAT_APP_ID");
        }
    }

    /**
     * Forwards callback intents so the handler receives the SDK's request and response events.
     */
    public void handleIntent(Intent intent, IWXAPIEventHandler handler) {
        mWeChatApi.handleIntent(intent, handler);
    }

    /**
     * Requires both an installed app and a supported API level.
     */
    public boolean isInstalled() {
        return mWeChatApi.isWXAppInstalled() && mWeChatApi.isWXAppSupportAPI();
    }

    public void openAPP() {
        if (!isInstalled()) {
            ShareUtil.showToast(mContext, MyContextWrapper.getContextWrapper().getString(R.string.share_sdk_app_not_install));
            return;
        }
        mWeChatApi.openWXApp();

    }

    /**
     * Sends to the timeline scene. A webpage message here uses app_name as its title and the
     * model's bitmap as its thumbnail, not the downloaded thumb.
     */
    public void shareToTimeLine(final ShareModel shareModel) {

        // Runs off the calling thread because getShareBitmap may download synchronously.
        Thread thread = new Thread(new Runnable() {
            @Override
            public void run() {
                final String webpageUrl = shareModel.getWebpageUrl();
                final String imageUrl = shareModel.getImageUrl();
                final Bitmap bitmap = shareModel.getBitMap();

                //        是否分享网址
                boolean isShareWWeb = !TextUtils.isEmpty(webpageUrl) || (bitmap == null && TextUtils.isEmpty(imageUrl));
                //       是否本地有数据
                boolean isShareImage = !(bitmap == null && TextUtils.isEmpty(imageUrl));
                WXWebpageObject webpage = new WXWebpageObject();
                webpage.webpageUrl = shareModel.getWebpageUrl();
                WXMediaMessage wxMediaMessage = new WXMediaMessage(webpage);
                wxMediaMessage.title = mContext.getResources().getString(R.string.app_name);
                wxMediaMessage.description = TextUtils.isEmpty(shareModel.getMessage()) ? "" : shareModel.getMessage();
//       发送到朋友圈
                SendMessageToWX.Req req = new SendMessageToWX.Req();
//        设置缩略图

                Bitmap thumb = ShareUtil.getShareBitmap(shareModel.getImageUrl());

//        判断是否分享网页 ｜ 图片
                if (isShareWWeb) {
                    // The model's bitmap is encoded at quality 100 with no size cap.
                    if (bitmap != null) {
                        wxMediaMessage.thumbData = ShareUtil.bmpToByteArray(bitmap, false);
                    }
                    req.transaction = "webpage";
                    req.message = wxMediaMessage;
                } else if (isShareImage) {
                    // A null or missing imageUrl gives null here, so the model's bitmap is used
                    // instead.
                    Bitmap shareImage = decodeShareBitmap(imageUrl);
                    WXImageObject wxImageObject = new WXImageObject(shareImage != null ? shareImage : bitmap);
                    WXMediaMessage wxMedia = new WXMediaMessage();
                    wxMedia.mediaObject = wxImageObject;
                    //            设置缩略图
                    if (thumb != null) {
                        wxMedia.thumbData = ShareUtil.bmpToByteArray(thumb, false);
                    }
                    req.transaction = "image";
                    req.message = wxMedia;

                }
                // The scene is set after both branches. If neither branch ran, req.message stays
                // unset.
                req.scene = SendMessageToWX.Req.WXSceneTimeline;
                mWeChatApi.sendReq(req);
            }
        });
        thread.start();

    }

    /**
     * Same branching as shareToTimeLine, but it uses the model's title, the size-capped thumb for
     * webpages, and the SHARE_TO_FRIEND scene.
     */
    public void shareToWeChat(final ShareModel shareModel) {
        Thread thread = new Thread(new Runnable() {
            @Override
            public void run() {
                final String webpageUrl = shareModel.getWebpageUrl();
                final String imageUrl = shareModel.getImageUrl();
                final Bitmap bitmap = shareModel.getBitMap();
                //        是否分享网址
                boolean isShareWWeb = !TextUtils.isEmpty(webpageUrl) || (bitmap == null && TextUtils.isEmpty(imageUrl));
                //       是否本地有数据
                boolean isShareImage = !(bitmap == null && TextUtils.isEmpty(imageUrl));

//        设置缩略图

                Bitmap thumb = ShareUtil.getShareBitmap(shareModel.getImageUrl());
                // The thumb is fetched before branching, so it is also used for image messages.
                SendMessageToWX.Req req = new SendMessageToWX.Req();

                /*************************条件判断发送**************************************/
//        判断是否分享网页
                if (isShareWWeb) {
                    WXWebpageObject webpage = new WXWebpageObject();
                    webpage.webpageUrl = shareModel.getWebpageUrl();
                    WXMediaMessage wxMediaMessage = new WXMediaMessage(webpage);
                    wxMediaMessage.title = shareModel.getTitle();

                    //设置描述
                    wxMediaMessage.description = TextUtils.isEmpty(shareModel.getMessage()) ? "" : shareModel.getMessage().trim() + shareModel.getWebpageUrl();
                    if (thumb != null) {
                        wxMediaMessage.thumbData = ShareUtil.bmpToByteArray(thumb, false);
                    }

                    req.transaction = "webpage";
                    req.message = wxMediaMessage;
                } else if (isShareImage) {
                    // The full image is capped at 10 MB, while the thumb beside it comes from
                    // ShareUtil's 32 KB loop.
                    Bitmap shareImage = decodeShareBitmap(imageUrl);
                    WXImageObject wxImageObject = new WXImageObject(shareImage != null ? shareImage : bitmap);
                    WXMediaMessage wxMediaMessage = new WXMediaMessage();
                    wxMediaMessage.mediaObject = wxImageObject;
                    if (thumb != null) {

                        wxMediaMessage.thumbData = ShareUtil.bmpToByteArray(thumb, false);
                    }
                    req.transaction = "image";
                    req.message = wxMediaMessage;
                }
                /*****************发送**************************/
                req.scene = SHARE_TO_FRIEND;
                // sendReq is called from the worker thread.
                mWeChatApi.sendReq(req);
            }
        });
        thread.start();
    }
}
