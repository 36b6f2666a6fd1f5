/*
 * Wraps the Sina Weibo share SDK in one shared instance that builds and sends share requests. The
 * first generate call must pass a Context. Later calls may omit it, and a non-null Context
 * replaces the stored one and rebuilds the SDK handle through initSDK. shareToWeibo reads a
 * ShareModel on a new thread, turns it into a webpage or image message, and hands it to the SDK.
 * handleResponse passes the Intent returned by Weibo to a caller-supplied handler.
 */
package com.selvetix.htkjtrip.share.weibo;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;

import com.selvetix.htkjtrip.corpfoundation.base.MyContextWrapper;
import com.selvetix.htkjtrip.share.R;
import com.selvetix.htkjtrip.share.ShareModel;
import com.selvetix.htkjtrip.share.util.ShareUtil;
import com.sina.weibo.sdk.api.ImageObject;
import com.sina.weibo.sdk.api.WebpageObject;
import com.sina.weibo.sdk.api.WeiboMessage;
import com.sina.weibo.sdk.api.share.IWeiboHandler;
import com.sina.weibo.sdk.api.share.IWeiboShareAPI;
import com.sina.weibo.sdk.api.share.SendMessageToWeiboRequest;
import com.sina.weibo.sdk.api.share.WeiboShareSDK;
import com.sina.weibo.sdk.utils.Utility;

public class WeiboApi {
    private Context mContext;
    private IWeiboShareAPI mWeiboApi;

    /**
     * Stays null until a generate call supplies a Context.
     */
    private static WeiboApi instance;

    public static final int SHARE_TO_FRIEND = 1;

    public static WeiboApi generate() {
        return generate(null);
    }

    public static WeiboApi generate(Context p_Context) {
        // With no instance and a null Context, nothing is created and null is returned, so calling
        // generate() before any generate(context) yields null.
        if (instance == null) {
            //调用时可无参数，但是创建时，必须传入context
            if (p_Context == null) {
                return null;
            }
            instance = new WeiboApi(p_Context);
        } else {
            // A non-null Context rebuilds mWeiboApi, so later calls use an SDK handle bound to
            // that Context.
            if (p_Context != null) {
                instance.mContext = p_Context;
                instance.initSDK();
            }
        }

        return instance;
    }

    private WeiboApi(Context p_Context) {
        mContext = p_Context;

        initSDK();
    }

    /**
     * Registration happens only if the Weibo app is installed at this moment; an app installed
     * later stays unregistered until initSDK runs again through generate(context).
     */
    private void initSDK() {
        mWeiboApi = WeiboShareSDK.createWeiboAPI(mContext, "YOUR_WEIBO_APP_KEY");
        if (mWeiboApi.isWeiboAppInstalled()) {
            mWeiboApi.registerApp();
        }
    }

    /**
     * The SDK parses the Intent sent back from Weibo and reports the outcome to the given
     * callback.
     */
    public void handleResponse(Intent intent, IWeiboHandler.Response response) {
        mWeiboApi.handleWeiboResponse(intent, response);
    }

    public boolean isInstalled() {
        // Both checks must pass, so an installed app without API support counts as not installed.
        return mWeiboApi.isWeiboAppInstalled() && mWeiboApi.isWeiboAppSupportAPI();
    }

    public void openApp() {
        if (!isInstalled()) {
            ShareUtil.showToast(mContext, MyContextWrapper.getContextWrapper().getString(R.string.share_sdk_app_not_install));
            return;
        }
        mWeiboApi.launchWeibo();
    }

    public void shareToWeibo(final ShareModel shareModel) {
        // Only API support is checked here, not installation. When support is missing, a toast
        // shows on the calling thread and nothing is sent.
        if (mWeiboApi.isWeiboAppSupportAPI()) {
            // Building and sending happen on a new thread, so this method returns before the
            // request goes out and gives the caller no result.
            new Thread(new Runnable() {
                @Override
                public void run() {
                    String p_WebpageUrl = shareModel.getWebpageUrl();
                    String p_ImageUrl = shareModel.getImageUrl();
                    Bitmap p_ImageBmp = shareModel.getBitMap();

                    //无网页链接且有图片时只分享图片，否则分享网页
                    boolean p_isTypeTextOrLink = !(TextUtils.isEmpty(p_WebpageUrl) && (p_ImageBmp != null || !TextUtils.isEmpty(p_ImageUrl)));
                    // When the webpage flag is false an image is known to exist, so this flag is
                    // always true whenever it is consulted.
                    boolean p_isTypeImage = p_ImageBmp != null || !TextUtils.isEmpty(p_ImageUrl);

                    // A webpage URL picks the webpage branch even when an image exists. An empty
                    // URL with a bitmap or image path picks the image branch. With neither, the
                    // webpage branch is taken too; without a bitmap the page has no thumbnail.
                    WeiboMessage p_WeiboMessage = new WeiboMessage();
                    //媒体消息
                    if (p_isTypeTextOrLink) {
                        WebpageObject p_MediaObject = new WebpageObject();
                        p_MediaObject.title = shareModel.getTitle();
                        p_MediaObject.description = shareModel.getMessage();
                        p_MediaObject.actionUrl = p_WebpageUrl;
                        // A fresh GUID gives each webpage object its own identifier.
                        p_MediaObject.identify = Utility.generateGUID();

                        Bitmap p_ThumbBmp = p_ImageBmp;
                        if (p_ThumbBmp != null) p_MediaObject.setThumbImage(p_ThumbBmp);
                        p_WeiboMessage.mediaObject = p_MediaObject;
                    }
                    //图片消息
                    else if (p_isTypeImage) {
                        ImageObject p_ImageObject = new ImageObject();
                        Bitmap p_Bmp = p_ImageBmp;
                        if (p_Bmp == null) {
                            // Without a bitmap, the image path is read as a local file. Only a
                            // BitmapDrawable yields a bitmap; an unreadable path or any other
                            // drawable type leaves p_Bmp null.
                            Drawable p_Drawable = Drawable.createFromPath(p_ImageUrl);
                            if (p_Drawable instanceof BitmapDrawable) {
                                p_Bmp = ((BitmapDrawable) p_Drawable).getBitmap();
                            }
                        }
                        // If no bitmap was obtained, the thread ends without sending anything, and
                        // neither a toast nor a callback reports it.
                        if (p_Bmp == null) return;
                        p_ImageObject.setImageObject(p_Bmp);
                        p_WeiboMessage.mediaObject = p_ImageObject;
                    }

                    SendMessageToWeiboRequest p_Request = new SendMessageToWeiboRequest();
                    // The current time in milliseconds, as text, serves as the transaction id.
                    p_Request.transaction = String.valueOf(System.currentTimeMillis());
                    p_Request.message = p_WeiboMessage;
                    mWeiboApi.sendRequest(p_Request);
                }
            }).start();
        } else {
            ShareUtil.showToast(mContext, "Not support API");
        }
    }
}
