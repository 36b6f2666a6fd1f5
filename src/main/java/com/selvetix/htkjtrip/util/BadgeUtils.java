/*
 * Sets the unread count on the app's launcher icon for two launcher types, each by its own route.
 * The Huawei path sends the package, an activity class and the count to the launcher's settings
 * content provider, and returns at once on other makers. The Xiaomi path makes no maker check: it
 * builds a notification, sets the count on its extraNotification object by reflection, then posts
 * it. If that reflective lookup fails, the exception is caught and printed before anything is
 * posted.
 */
package com.selvetix.htkjtrip.util;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;

import androidx.core.app.NotificationCompat;

import com.selvetix.htkjtrip.corpfoundation.base.Config;
import com.selvetix.htkjtrip.corpfoundation.base.CorpContextHolder;

import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.Random;

public class BadgeUtils {

    /**
     * Passes the count in a Bundle to the provider's change_badge method. The class entry names
     * WebViewActivity under the app package, so the badge is tied to that activity. Any provider
     * failure is caught and printed, so callers never see an error.
     */
    public static void setHWBadge(int count) {
        if (!Build.MANUFACTURER.equalsIgnoreCase("HUAWEI")) {
            // 如果不是华为手机，就不用理睬了
            return;
        }
        try {
            Bundle bundle = new Bundle();
            bundle.putString("package", CorpContextHolder.getApplication().getPackageName());
            bundle.putString("class", CorpContextHolder.getApplication().getPackageName() + ".ui.activity.WebViewActivity");
            bundle.putInt("badgenumber", count);
            CorpContextHolder.getApplication().getContentResolver().call(Uri.parse("content://com.huawei.android" +
                    ".launcher.settings/badge/"), "change_badge", null, bundle);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Cached home launcher, resolved on the first Xiaomi call; if resolution returns null it stays
     * null and is tried again on the next call.
     */
    private static ResolveInfo resolveInfo;

    public static void setXMBadge(int num) {
        if (resolveInfo == null) {
            Intent launcherIntent = new Intent(Intent.ACTION_MAIN);
            launcherIntent.addCategory(Intent.CATEGORY_HOME);
            resolveInfo = CorpContextHolder.getApplication().getPackageManager().resolveActivity(launcherIntent, PackageManager.MATCH_DEFAULT_ONLY);
        }
        if (resolveInfo != null) {
            //如果找到了桌面启动器
            NotificationManager mNotificationManager = (NotificationManager) CorpContextHolder
                    .getApplication().getSystemService(Context.NOTIFICATION_SERVICE);
            //创建一个通知，必须设置icon，这里使用桌面启动器的icon
            Notification localNotification = new NotificationCompat.Builder(CorpContextHolder.getApplication(), Config.PUSH_CHANNEL)
                    .setContentTitle("")
                    .setContentText("").setSmallIcon(resolveInfo.getIconResource()).build();
            // Each successful call posts a new notification under a random id, so earlier badge
            // notifications are not replaced by id.
            try {
                // getDeclaredField and getDeclaredMethod find only members declared on that exact
                // runtime class; if either is absent, the exception goes to the catch below.
                Field field = localNotification.getClass().getDeclaredField("extraNotification");
                Object extraNotification = field.get(localNotification);
                Method method = extraNotification.getClass().getDeclaredMethod("setMessageCount", int
                        .class);
                method.invoke(extraNotification, num);//num为未读消息数量
                //发出通知
                mNotificationManager.notify(new Random().nextInt(), localNotification);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }
}
