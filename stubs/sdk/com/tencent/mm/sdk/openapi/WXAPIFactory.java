/*
 * Stand-in for the old WeChat SDK's com.tencent.mm.sdk.openapi.WXAPIFactory. WeChat is not on this
 * machine: the handle asks the PackageManager for its package (com.tencent.mm), and a request is
 * handed to that package as an Intent (ACTION_SEND) whose extras are the message's fields:
 * wx_app_id, wx_transaction, wx_scene, wx_title, wx_description, wx_thumb_data, wx_webpage_url or
 * wx_image_data. WeChat's answer is an Intent to the app's entry activity with the extras
 * wx_resp_type (int, the kind of request answered; 5 is a payment), wx_err_code (int, a
 * BaseResp.ErrCode value) and wx_err_str; handleIntent decodes it.
 */
package com.tencent.mm.sdk.openapi;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;

import com.tencent.mm.sdk.modelbase.BaseReq;
import com.tencent.mm.sdk.modelbase.BaseResp;
import com.tencent.mm.sdk.modelmsg.SendMessageToWX;
import com.tencent.mm.sdk.modelmsg.WXImageObject;
import com.tencent.mm.sdk.modelmsg.WXWebpageObject;

public class WXAPIFactory {
    private static final String WECHAT_PACKAGE = "com.tencent.mm";

    public static IWXAPI createWXAPI(Context context, String appId, boolean checkSignature) {
        return new WeChatHandle(context, appId);
    }

    private static class WeChatHandle implements IWXAPI {
        private final Context context;
        private String appId;

        WeChatHandle(Context context, String appId) {
            this.context = context;
            this.appId = appId;
        }

        @Override
        public boolean isWXAppInstalled() {
            if (context == null) {
                return false;
            }
            try {
                context.getPackageManager().getPackageInfo(WECHAT_PACKAGE, 0);
                return true;
            } catch (PackageManager.NameNotFoundException e) {
                return false;
            }
        }

        @Override
        public boolean isWXAppSupportAPI() {
            return isWXAppInstalled();
        }

        @Override
        public boolean registerApp(String appId) {
            this.appId = appId;
            return isWXAppInstalled();
        }

        @Override
        public boolean openWXApp() {
            Intent launch = isWXAppInstalled() ? context.getPackageManager().getLaunchIntentForPackage(WECHAT_PACKAGE) : null;
            return launch != null && start(launch);
        }

        @Override
        public boolean sendReq(BaseReq req) {
            if (!isWXAppInstalled()) {
                return false;
            }
            Intent intent = new Intent(Intent.ACTION_SEND).setPackage(WECHAT_PACKAGE);
            intent.putExtra("wx_app_id", appId);
            intent.putExtra("wx_transaction", req.transaction);
            if (req instanceof SendMessageToWX.Req) {
                SendMessageToWX.Req send = (SendMessageToWX.Req) req;
                intent.putExtra("wx_scene", send.scene);
                if (send.message != null) {
                    intent.putExtra("wx_title", send.message.title);
                    intent.putExtra("wx_description", send.message.description);
                    intent.putExtra("wx_thumb_data", send.message.thumbData);
                    if (send.message.mediaObject instanceof WXWebpageObject) {
                        intent.putExtra("wx_webpage_url", ((WXWebpageObject) send.message.mediaObject).webpageUrl);
                    } else if (send.message.mediaObject instanceof WXImageObject) {
                        intent.putExtra("wx_image_data", ((WXImageObject) send.message.mediaObject).imageData);
                    }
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
        public boolean handleIntent(Intent intent, IWXAPIEventHandler handler) {
            if (intent == null || !intent.hasExtra("wx_resp_type")) {
                return false;
            }
            final int type = intent.getIntExtra("wx_resp_type", 0);
            BaseResp resp = new BaseResp() {
                @Override
                public int getType() {
                    return type;
                }
            };
            resp.errCode = intent.getIntExtra("wx_err_code", BaseResp.ErrCode.ERR_SENT_FAILED);
            resp.errStr = intent.getStringExtra("wx_err_str");
            handler.onResp(resp);
            return true;
        }
    }
}
