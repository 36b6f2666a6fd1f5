/*
 * Stand-in for the old Weibo SDK's com.sina.weibo.sdk.api.share.WeiboShareSDK. Weibo is not on this
 * machine: the handle asks the PackageManager for its package (com.sina.weibo), and a request is
 * handed to that package as an Intent (ACTION_SEND) whose extras are the message's fields:
 * weibo_app_key, weibo_transaction, weibo_title, weibo_description, weibo_action_url,
 * weibo_identify, weibo_thumb_data or weibo_image_data. Weibo's answer is an Intent to the sharing
 * activity (action com.sina.weibo.sdk.action.ACTION_SDK_REQ_ACTIVITY, as the manifest declares)
 * with the extras weibo_err_code (int: 0 success, 1 cancel, 2 failure) and weibo_err_msg;
 * handleWeiboResponse decodes it.
 */
package com.sina.weibo.sdk.api.share;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;

import com.sina.weibo.sdk.api.ImageObject;
import com.sina.weibo.sdk.api.WebpageObject;

public class WeiboShareSDK {
    private static final String WEIBO_PACKAGE = "com.sina.weibo";

    public static IWeiboShareAPI createWeiboAPI(Context context, String appKey) {
        return new WeiboHandle(context, appKey);
    }

    private static class WeiboHandle implements IWeiboShareAPI {
        private final Context context;
        private final String appKey;

        WeiboHandle(Context context, String appKey) {
            this.context = context;
            this.appKey = appKey;
        }

        @Override
        public boolean isWeiboAppInstalled() {
            if (context == null) {
                return false;
            }
            try {
                context.getPackageManager().getPackageInfo(WEIBO_PACKAGE, 0);
                return true;
            } catch (PackageManager.NameNotFoundException e) {
                return false;
            }
        }

        @Override
        public boolean isWeiboAppSupportAPI() {
            return isWeiboAppInstalled();
        }

        @Override
        public boolean registerApp() {
            return isWeiboAppInstalled();
        }

        @Override
        public boolean launchWeibo() {
            Intent launch = isWeiboAppInstalled() ? context.getPackageManager().getLaunchIntentForPackage(WEIBO_PACKAGE) : null;
            return launch != null && start(launch);
        }

        @Override
        public boolean sendRequest(BaseRequest request) {
            if (!isWeiboAppInstalled()) {
                return false;
            }
            Intent intent = new Intent(Intent.ACTION_SEND).setPackage(WEIBO_PACKAGE);
            intent.putExtra("weibo_app_key", appKey);
            intent.putExtra("weibo_transaction", request.transaction);
            if (request instanceof SendMessageToWeiboRequest && ((SendMessageToWeiboRequest) request).message != null) {
                Object media = ((SendMessageToWeiboRequest) request).message.mediaObject;
                if (media instanceof WebpageObject) {
                    WebpageObject page = (WebpageObject) media;
                    intent.putExtra("weibo_title", page.title);
                    intent.putExtra("weibo_description", page.description);
                    intent.putExtra("weibo_action_url", page.actionUrl);
                    intent.putExtra("weibo_identify", page.identify);
                    intent.putExtra("weibo_thumb_data", page.thumbData);
                } else if (media instanceof ImageObject) {
                    intent.putExtra("weibo_image_data", ((ImageObject) media).imageData);
                }
            }
            return start(intent);
        }

        private boolean start(Intent intent) {
            if (!(context instanceof Activity)) {
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            }
            context.startActivity(intent);
            return true;
        }

        @Override
        public boolean handleWeiboResponse(Intent intent, IWeiboHandler.Response handler) {
            if (intent == null || !intent.hasExtra("weibo_err_code")) {
                return false;
            }
            BaseResponse response = new BaseResponse();
            response.errCode = intent.getIntExtra("weibo_err_code", 2);
            response.errMsg = intent.getStringExtra("weibo_err_msg");
            handler.onResponse(response);
            return true;
        }
    }
}
