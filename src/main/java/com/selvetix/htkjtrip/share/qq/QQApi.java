/*
 * Wraps the Tencent open SDK to check for and launch the QQ client and to share a link or an image
 * taken from a ShareModel. A single lazily created instance holds the current context and the SDK
 * entry object. Passing a non-null context to generate swaps that context and rebuilds the SDK
 * object, so later calls use the most recent context. shareToQQ needs that context to be an
 * Activity, because it casts it to one for the SDK call.
 */
package com.selvetix.htkjtrip.share.qq;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.text.TextUtils;

import com.selvetix.htkjtrip.corpfoundation.base.MyContextWrapper;
import com.selvetix.htkjtrip.share.R;
import com.selvetix.htkjtrip.share.ShareModel;
import com.selvetix.htkjtrip.share.system.QQEntryActivity;
import com.selvetix.htkjtrip.share.util.ShareUtil;
import com.tencent.tauth.Tencent;

import java.io.File;
import java.util.Collections;
import java.util.List;

/**
 * QQ分享功能主类
 */
public class QQApi {
  // 分享到好友
  public static final int SHARE_TOFRIEND = 3;

  /* 腾讯开放平台申请的应用ID */
  private static final String APP_ID = "YOUR_QQ_APP_ID";

  /**
   * Shared by every generate call; only the first call constructs it.
   */
  private static QQApi instance;
  private Context mContext;
  /* 腾讯开放平台对象 */
  private Tencent mTencentApi;

  /**
   * Returns the existing instance unchanged, or on first use builds one with a null context.
   */
  public static QQApi generate() {
    return generate(null);
  }

  public static QQApi generate(Context ctx) {
    if (instance == null) {
      instance = new QQApi(ctx);
    } else {
      // A non-null context replaces the stored one and recreates the SDK object with it; a null
      // context keeps both as they are.
      if (null != ctx) {
        instance.mContext = ctx;
        instance.initSDK();
      }
    }
    return instance;
  }

  private QQApi(Context ctx) {
    mContext = ctx;
    initSDK();
  }

  private void initSDK() {
    /* 创建腾讯开放平台操作的入口对象 */
    mTencentApi = Tencent.createInstance(APP_ID, mContext);
  }

  /**
   * True when the package manager knows the client package; a lookup failure is printed and
   * reported as false.
   */
  public boolean isInstalled() {
    PackageInfo info = null;
    try {
      info = mContext.getPackageManager().getPackageInfo("com.tencent.mobileqq", 0);
    } catch (PackageManager.NameNotFoundException e) {
      e.printStackTrace();
    }
    return info != null;
  }

  public void openAPP() {

    if ( ! isInstalled() ) {
      ShareUtil.showToast(mContext, MyContextWrapper.getContextWrapper().getString(R.string.share_sdk_app_not_install));
      return;
    }

    try{
      // Lists every launcher activity sorted by display name and starts each one whose package
      // name contains the client's package string. NEW_TASK lets a non-Activity context start it,
      // and any exception is printed and ignored.
      Intent mainIntent = new Intent(Intent.ACTION_MAIN, null);
      mainIntent.addCategory(Intent.CATEGORY_LAUNCHER);
      PackageManager pManager = mContext.getApplicationContext().getPackageManager();
      List<ResolveInfo> appList = pManager.queryIntentActivities(
        mainIntent, 0);
      Collections.sort(appList, new ResolveInfo.DisplayNameComparator(
        pManager));
      for (ResolveInfo res:appList) {
        
        String activityName = res.activityInfo.name;
        String pakageName = res.activityInfo.packageName;
        if ( pakageName.contains("com.tencent.mobileqq")) {
          ComponentName cn = new ComponentName(pakageName, activityName);
          Intent intent = new Intent();
          intent.setComponent(cn);
          intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
          mContext.startActivity(intent);
        }
      }
    }catch(Exception e){
      e.printStackTrace();
    }
  }

  public void shareToQQ(ShareModel m) {
    String url = m.getWebpageUrl();
    String imgUrl = m.getImageUrl();
    Bitmap bitmap = m.getBitMap();

    // The share is image-only when there is no web page url but a bitmap or image url exists;
    // otherwise a link share goes out with title, thumbnail url and summary.
    boolean isSendImage = TextUtils.isEmpty(url) && (null != bitmap || !TextUtils.isEmpty(imgUrl));
    boolean isHasUrl = !TextUtils.isEmpty(imgUrl);

    final Bundle params = new Bundle();
    if (isSendImage) {
      // The image url is passed as a local path. Without one, the bitmap is first written to a
      // generated file under the share root and that file's path is sent instead.
      if (isHasUrl) {
        params.putInt("req_type", 5);
        params.putString("imageLocalUrl", imgUrl);
      } else {
        String imagePath = ShareUtil.generatorFileName(new File(ShareUtil.getShareRootPath(mContext)));
        ShareUtil.saveMyBitmap(imagePath, bitmap);
        params.putInt("req_type", 5);
        params.putString("imageLocalUrl", imagePath);
      }
    } else {
      params.putInt("req_type", 1);
      params.putString("targetUrl", url);
      // 标题名称
      params.putString("title", m.getTitle());
      // 缩略图地址
      params.putString("imageUrl", imgUrl);
      // 分享内容
      String msg = m.getMessage() == null ? "" : m.getMessage();
      // The summary is the message with the url appended directly and no separator; a null message
      // gives just the url.
      msg += url;
      params.putString("summary", msg);
    }

    if (mContext == mContext.getApplicationContext()) {
      // 推荐使用activity的context，否则会抛出调用异常
      throw new IllegalArgumentException();
    }
    try {
      // The context doubles as the result listener only when it is a QQEntryActivity; otherwise
      // null is passed. The cast to Activity throws for any other context, and the catch below
      // absorbs that as well as any SDK failure.
      QQEntryActivity listener = mContext instanceof QQEntryActivity ? (QQEntryActivity) mContext : null;
      mTencentApi.shareToQQ((Activity) mContext, params, listener);
    } catch (Exception e) {
      e.printStackTrace();
    }
  }
}
