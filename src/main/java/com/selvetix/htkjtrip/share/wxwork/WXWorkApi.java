/*
 * Wraps the WeChat Work SDK in one shared instance that opens the app and shares links or images.
 * The first generate call creates the instance with whatever Context is given. A later non-null
 * Context replaces it and rebuilds the SDK handle. shareToWXWork reads a ShareModel on a new
 * thread, chooses a link or an image, fills in the package, the app name, APPID and AGENTID, and
 * sends the message.
 */
package com.selvetix.htkjtrip.share.wxwork;

import android.content.Context;
import android.graphics.Bitmap;
import android.text.TextUtils;

import com.selvetix.htkjtrip.corpfoundation.base.MyContextWrapper;
import com.selvetix.htkjtrip.share.R;
import com.selvetix.htkjtrip.share.ShareModel;
import com.selvetix.htkjtrip.share.util.ShareUtil;
import com.tencent.wework.api.IWWAPI;
import com.tencent.wework.api.WWAPIFactory;
import com.tencent.wework.api.model.WWMediaImage;
import com.tencent.wework.api.model.WWMediaLink;

public class WXWorkApi {
    private Context mContext;
    private IWWAPI iwwapi;

    private static final String APPID = "YOUR_WXWORK_APP_ID";
    private static final String AGENTID = "YOUR_WXWORK_AGENT_ID";
    private static final String SCHEMA = "YOUR_WXWORK_SCHEMA";//手动拼接

    private static WXWorkApi instance;

    public static WXWorkApi generate() {
        return generate(null);
    }

    public static WXWorkApi generate(Context p_Context) {
        // Unlike the Weibo wrapper, the first call does not refuse a null Context; it goes
        // straight to the constructor and to createWWAPI.
        if (instance == null) {
            instance = new WXWorkApi(p_Context);
        } else {
            if (p_Context != null) {
                // Replacing the Context also re-runs initSDK, which creates a new SDK handle and
                // registers it again if the app is installed.
                instance.mContext = p_Context;
                instance.initSDK();
            }
        }

        return instance;
    }

    private WXWorkApi(Context p_Context) {
        mContext = p_Context;

        initSDK();
    }

    /**
     * SCHEMA is registered only if the app is installed when this runs, so a later install needs
     * another generate(context) call.
     */
    private void initSDK() {
        iwwapi = WWAPIFactory.createWWAPI(this.mContext);
        if (iwwapi.isWWAppInstalled()) {
            iwwapi.registerApp(SCHEMA);
        }
    }

    public boolean isInstalled() {
        // Both checks must pass, so an installed app without API support counts as not installed.
        return iwwapi.isWWAppInstalled() && iwwapi.isWWAppSupportAPI();
    }

    public void openAPP() {
        if (!isInstalled()) {
            ShareUtil.showToast(mContext, MyContextWrapper.getContextWrapper().getString(R.string.share_sdk_app_not_install));
            return;
        }
        iwwapi.openWWApp();
    }

    public void shareToWXWork(final ShareModel shareModel) {
        // No support or install check comes first, so the thread always starts and sends whichever
        // message the branches build.
        new Thread(new Runnable() {
            @Override
            public void run() {
                String p_WebpageUrl = shareModel.getWebpageUrl();
                String p_ImageUrl = shareModel.getImageUrl();
                Bitmap p_ImageBmp = shareModel.getBitMap();

                //无网页链接且有图片时只分享图片，否则分享链接
                boolean p_isTypeTextOrLink = !(TextUtils.isEmpty(p_WebpageUrl) && (p_ImageBmp != null || !TextUtils.isEmpty(p_ImageUrl)));
                // When the link flag is false an image is known to exist, so this flag is always
                // true whenever it is consulted.
                boolean p_isTypeImage = p_ImageBmp != null || !TextUtils.isEmpty(p_ImageUrl);

                // This bitmap is the model's bitmap when present, otherwise it comes from the image
                // URL, and only the image branch uses it.
                Bitmap p_Bitmap = p_ImageBmp != null ? p_ImageBmp : ShareUtil.getShareBitmap(p_ImageUrl);

                //分享链接（图文消息）
                if (p_isTypeTextOrLink) {
                    WWMediaLink p_Link = new WWMediaLink();
                    // The thumbnail is the image path string, not the bitmap, so a model that
                    // holds only a bitmap sends a link with no thumbnail URL.
                    p_Link.thumbUrl = p_ImageUrl;
                    p_Link.webpageUrl = p_WebpageUrl;
                    p_Link.title = shareModel.getTitle();
                    p_Link.description = shareModel.getMessage();
                    // The package name and the app_name string both come from the stored mContext.
                    p_Link.appPkg = mContext.getPackageName();
                    p_Link.appName = mContext.getResources().getString(R.string.app_name);
                    p_Link.appId = APPID;
                    p_Link.agentId = AGENTID;
                    iwwapi.sendMessage(p_Link);
                }
                //分享图片
                else if (p_isTypeImage) {
                    // The bitmap was resolved before the branch, so with no model bitmap it is
                    // loaded from the URL even when a link is sent instead.
                    WWMediaImage p_Image = new WWMediaImage(p_Bitmap);
                    // Every shared image carries this same file name.
                    p_Image.fileName = "WXWorkShare";
                    p_Image.appPkg = mContext.getPackageName();
                    p_Image.appName = mContext.getResources().getString(R.string.app_name);
                    p_Image.appId = APPID;
                    p_Image.agentId = AGENTID;
                    iwwapi.sendMessage(p_Image);
                }
            }
        }).start();
    }
}
