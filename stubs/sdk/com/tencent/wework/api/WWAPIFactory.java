/*
 * Stand-in for the WeCom SDK's com.tencent.wework.api.WWAPIFactory. WeCom is not on this machine:
 * the handle asks the PackageManager for its package (com.tencent.wework), and a message is handed
 * to that package as an Intent (ACTION_SEND) whose extras are the message's fields: ww_schema,
 * ww_app_pkg, ww_app_name, ww_app_id, ww_agent_id, then ww_title, ww_description, ww_webpage_url,
 * ww_thumb_url for a link or ww_file_name, ww_image_data for an image.
 */
package com.tencent.wework.api;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;

import com.tencent.wework.api.model.BaseMessage;
import com.tencent.wework.api.model.WWMediaImage;
import com.tencent.wework.api.model.WWMediaLink;

public class WWAPIFactory {
    private static final String WEWORK_PACKAGE = "com.tencent.wework";

    public static IWWAPI createWWAPI(Context context) {
        return new WeComHandle(context);
    }

    private static class WeComHandle implements IWWAPI {
        private final Context context;
        private String schema;

        WeComHandle(Context context) {
            this.context = context;
        }

        @Override
        public boolean isWWAppInstalled() {
            if (context == null) {
                return false;
            }
            try {
                context.getPackageManager().getPackageInfo(WEWORK_PACKAGE, 0);
                return true;
            } catch (PackageManager.NameNotFoundException e) {
                return false;
            }
        }

        @Override
        public boolean isWWAppSupportAPI() {
            return isWWAppInstalled();
        }

        @Override
        public boolean registerApp(String schema) {
            this.schema = schema;
            return isWWAppInstalled();
        }

        @Override
        public boolean openWWApp() {
            Intent launch = isWWAppInstalled() ? context.getPackageManager().getLaunchIntentForPackage(WEWORK_PACKAGE) : null;
            return launch != null && start(launch);
        }

        @Override
        public boolean sendMessage(BaseMessage message) {
            if (!isWWAppInstalled()) {
                return false;
            }
            Intent intent = new Intent(Intent.ACTION_SEND).setPackage(WEWORK_PACKAGE);
            intent.putExtra("ww_schema", schema);
            intent.putExtra("ww_app_pkg", message.appPkg);
            intent.putExtra("ww_app_name", message.appName);
            intent.putExtra("ww_app_id", message.appId);
            intent.putExtra("ww_agent_id", message.agentId);
            if (message instanceof WWMediaLink) {
                WWMediaLink link = (WWMediaLink) message;
                intent.putExtra("ww_title", link.title);
                intent.putExtra("ww_description", link.description);
                intent.putExtra("ww_webpage_url", link.webpageUrl);
                intent.putExtra("ww_thumb_url", link.thumbUrl);
            } else if (message instanceof WWMediaImage) {
                intent.putExtra("ww_file_name", ((WWMediaImage) message).fileName);
                intent.putExtra("ww_image_data", ((WWMediaImage) message).imageData);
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
    }
}
