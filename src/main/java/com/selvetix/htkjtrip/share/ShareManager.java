/*
 * Shows a share sheet or goes straight to one channel, then hands the content to a platform SDK,
 * an entry activity or the clipboard. A share runs in two stages. First, startToShare checks the
 * input, the storage permission and whether the app is installed, stores the type, model and
 * result listener in fields, and asks ShareModel to prepare its image. ShareModel then posts a
 * download state to mHandler, whose handleMessage calls shareFromShareType to dispatch on the
 * stored type. Each start overwrites those fields, and the handler dispatches whatever they hold
 * when the message arrives.
 */
package com.selvetix.htkjtrip.share;

import android.Manifest;
import android.annotation.TargetApi;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Handler;
import android.os.Message;

import androidx.core.content.PermissionChecker;

import com.selvetix.htkjtrip.corpfoundation.base.MyContextWrapper;
import com.selvetix.htkjtrip.corpfoundation.logger.CorpLog;
import com.selvetix.htkjtrip.share.qq.QQApi;
import com.selvetix.htkjtrip.share.system.EmailEntryActivity;
import com.selvetix.htkjtrip.share.system.QQEntryActivity;
import com.selvetix.htkjtrip.share.system.SMSEntryActivity;
import com.selvetix.htkjtrip.share.system.WeiboEntryActivity;
import com.selvetix.htkjtrip.share.util.ShareUtil;
import com.selvetix.htkjtrip.share.wechat.WeChatApi;
import com.selvetix.htkjtrip.share.weibo.WeiboApi;
import com.selvetix.htkjtrip.share.wxapi.WXBaseEntryActivity;
import com.selvetix.htkjtrip.share.wxwork.WXWorkApi;

import org.greenrobot.eventbus.EventBus;

public class ShareManager {

    /**
     * Download states that ShareModel puts in Message.arg1 for mHandler; DOWNLOAD_NOT means no
     * download was attempted, for example when the image was already cached or the channel needs
     * none.
     */
    public static final int DOWNLOAD_SUCCESS = 1;
    public static final int DOWNLOAD_FAIL = 2;
    public static final int DOWNLOAD_NOT = 3;

    public static final int SHARE_TO_CLIPBOARD = 5;
    public static final int SHARE_TO_WXWORK = 6;
    public static final int SHARE_TO_SMS = 7;

    private Context mContext;

    /**
     * Model, type and listener of the share in progress; startToShare sets all three together, and
     * shareFromShareType reads them when the handler fires.
     */
    private ShareModel mShareModel;

    private ShareType mShareType;

    private CTShareResultListener mShareResultListener;

    private CTShareClickListener mShareClickListener;

    /**
     * Built with the no-argument constructor, so the handler is bound to the Looper of the thread
     * that constructs this ShareManager, and dispatch runs on that thread. All three states lead
     * to the same dispatch: after a failed download the share still goes ahead, with imageUrl
     * still holding the remote URL.
     */
    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.arg1) {
                case DOWNLOAD_SUCCESS:
                    shareFromShareType();
                    break;
                case DOWNLOAD_FAIL:
                    shareFromShareType();
                    break;
                case DOWNLOAD_NOT:
                    shareFromShareType();
                    break;
                default:
                    break;
            }
        }
    };

    /**
     * Receives the outcome of a share. This class calls it directly for cancel, copy and WXWork;
     * for the other channels it is stored in the entry activities' static fields.
     */
    public interface CTShareResultListener {
        void onShareResultBlock(ShareResult result, ShareType shareType, String message);
    }

    /**
     * doCustomShare asks this once with ShareTypeOSMore to build the sheet, then asks again with
     * the tapped type for the model that is actually shared.
     */
    public interface CTShareDataSourceListener {
        ShareModel getShareModel(ShareType shareType);
    }

    public interface CTShareClickListener {
        void doClick(ShareType shareType);
    }

    /**
     * All four SDK wrappers are initialised eagerly; a failure is logged and not thrown, so
     * construction still succeeds.
     */
    public ShareManager(Context context) {
        this.mContext = context;
        initSDKApi();
    }

    public void setShareClickListener(CTShareClickListener listener) {
        this.mShareClickListener = listener;
    }

    public void doCustomShare(final CTShareDataSourceListener dataSourceListener, final CTShareResultListener resultListener) {
        // ShareView.shareTypes is static, so it is reset to 0 on each call before the sheet opens.
        ShareView.shareTypes = 0;
        final ShareModel shareModel = dataSourceListener.getShareModel(ShareType.ShareTypeOSMore);
        openShareWindow(new ShareView.ShareItemButtonSelectedListener() {
            @Override
            public void onItemButtonSelected(ShareType type) {
                startToShare(type, dataSourceListener.getShareModel(type), resultListener);
            }
        }, shareModel, resultListener);
    }

    public void doCustomShare(final CTShareDataSourceListener dataSourceListener, final CTShareResultListener resultListener, int shareTypes) {
        // Stores the caller's shareTypes in ShareView's static field, where it stays until the
        // next call that assigns it.
        ShareView.shareTypes = shareTypes;
        final ShareModel shareModel = dataSourceListener.getShareModel(ShareType.ShareTypeOSMore);
        openShareWindow(new ShareView.ShareItemButtonSelectedListener() {
            @Override
            public void onItemButtonSelected(ShareType type) {
                startToShare(type, dataSourceListener.getShareModel(type), resultListener);
            }
        }, shareModel, resultListener);
    }

    public void doCommonShare(final ShareModel model, final CTShareResultListener resultListener) {
        // The same model is used for the sheet and for every channel the user may pick.
        ShareView.shareTypes = 0;
        openShareWindow(new ShareView.ShareItemButtonSelectedListener() {
            @Override
            public void onItemButtonSelected(ShareType type) {
                startToShare(type, model, resultListener);
            }
        }, model, resultListener);
    }

    /**
     * Skips the sheet and starts the given channel directly; ShareView.shareTypes is left as it
     * was.
     */
    public void doOneShare(ShareModel model, ShareType shareType, CTShareResultListener resultListener) {
        startToShare(shareType, model, resultListener);
    }

    public boolean isThirdAppInstallWithShareType(ShareType shareType) {
        return ShareUtil.isShowShareBtWithShareType(shareType);
    }

    private void shareFromShareType() {
        // The installed-app check runs again here because the image was prepared between
        // startToShare and this call. Each branch either calls an SDK, launches an entry activity,
        // or, for copy, finishes synchronously.
        if (ShareUtil.isShowShareBtWithShareType(mShareType)) {
            switch (mShareType) {
                case ShareTypeWeixinCircle:
                    // These static fields carry the listener, type and toast flag to the WeChat
                    // entry class; being static, each new share overwrites the previous share's
                    // values.
                    WXBaseEntryActivity.mShareResultListener = this.mShareResultListener;
                    WXBaseEntryActivity.shareTypeEnum = mShareType;
                    WXBaseEntryActivity.isShowResultToast = this.mShareModel.isShowResultToast();
                    WeChatApi.generate(this.mContext).shareToTimeLine(this.mShareModel);
                    break;
                case ShareTypeWeixinFriend:
                    WXBaseEntryActivity.mShareResultListener = this.mShareResultListener;
                    WXBaseEntryActivity.shareTypeEnum = mShareType;
                    WXBaseEntryActivity.isShowResultToast = this.mShareModel.isShowResultToast();
                    WeChatApi.generate(this.mContext).shareToWeChat(this.mShareModel);
                    break;
                case ShareTypeQQ:
                    QQEntryActivity.shareTypeEnum = mShareType;
                    QQEntryActivity.shareResultListener = this.mShareResultListener;
                    shareToQQ(mShareModel);
                    break;
                case ShareTypeSinaWeibo:
                    WeiboEntryActivity.shareTypeEnum = mShareType;
                    WeiboEntryActivity.shareResultListener = this.mShareResultListener;
                    shareToWeibo(mShareModel);
                    break;
                case ShareTypeWXWork:
                    WXWorkApi.generate(this.mContext).shareToWXWork(this.mShareModel);
                    // WXWork reports success as soon as the SDK call returns, without any reply
                    // from the app.
                    mShareResultListener.onShareResultBlock(ShareResult.CTShareResultSuccess, mShareType, MyContextWrapper.getContextWrapper().getString(R.string.share_sdk_success));
                    break;
                case ShareTypeEmail:
                    EmailEntryActivity.shareTypeEnum = mShareType;
                    EmailEntryActivity.shareResultListener = this.mShareResultListener;
                    shareToEmail(mShareModel);
                    break;
                case ShareTypeSMS:
                    SMSEntryActivity.shareTypeEnum = mShareType;
                    SMSEntryActivity.shareResultListener = this.mShareResultListener;
                    sendsms(mShareModel);
                    break;
                case ShareTypeCopy:
                    // The message becomes the clip label and the webpage URL becomes the copied
                    // text.
                    copyToClipboard(this.mShareModel.getMessage(), mShareModel.getWebpageUrl());
                    break;
                // Types with no branch, such as QQZone or IM, share nothing here, but the click
                // listener below is still notified.
                default:
                    break;
            }
            if (mShareClickListener != null) {
                mShareClickListener.doClick(mShareType);
            }
        } else {
            // The context is wrapped with Config.CURRENT_LANGUAGE so the toast text follows the
            // app's chosen language.
            ShareUtil.showToast(mContext, MyContextWrapper.wrap(mContext, com.selvetix.htkjtrip.corpfoundation.base.Config.CURRENT_LANGUAGE).getResources().getString(R.string.share_sdk_app_not_install));
        }
    }

    /**
     * Checks run in this order: missing input, then storage permission, then app presence. Any
     * failure shows a toast and returns without calling the result listener.
     */
    private void startToShare(ShareType shareType, ShareModel shareModel, CTShareResultListener resultListener) {
        CorpLog.d("ShareManager", "startToShare: " + shareModel);
        if (shareType == null || shareModel == null) {
            ShareUtil.showToast(mContext, "内容为空，分享失败");
            return;
        }
        //判断读写SD的权限
        if (PermissionChecker.checkSelfPermission(mContext, Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
            //给出没有相关权限的提示
            ShareUtil.showToast(mContext, "请到设置->应用->权限中打开SD卡读写权限！");
            return;
        }
        if (!isThirdAppInstallWithShareType(shareType)) {
            ShareUtil.showToast(mContext, MyContextWrapper.wrap(mContext, com.selvetix.htkjtrip.corpfoundation.base.Config.CURRENT_LANGUAGE).getResources().getString(R.string.share_sdk_app_not_install));
            return;
        }
        // These assignments must come before formatWithShareType, because the message it posts
        // leads the handler to read them. setHandler must also come before it, since ShareModel
        // sends through that handler.
        mShareType = shareType;
        mShareModel = shareModel;
        mShareResultListener = resultListener;
        mShareModel.setHandler(mHandler);
        mShareModel.formatWithShareType(mContext, mShareType);
    }

    private void openShareWindow(ShareView.ShareItemButtonSelectedListener shareItemButtonSelectedListener, ShareModel model, final CTShareResultListener resultListener) {
        // A null context opens nothing, and no listener is called.
        if (mContext == null) {
            return;
        }
        ShareView.ShareCancelButtonClickedListener cancelButtonClickedListener = new ShareView.ShareCancelButtonClickedListener() {

            @Override
            public void onCancelButtonClicked() {
                // A cancel is reported with ShareTypeCancel rather than the type of any channel.
                resultListener.onShareResultBlock(ShareResult.CTShareResultCancel, ShareType.ShareTypeCancel, "收起浮层");
            }
        };

        // mDialog is static, so a sheet left open by any ShareManager is closed before the new one
        // is shown.
        if (ShareView.mDialog != null) {
            ShareView.mDialog.dismiss();
        }
        ShareView.showShareView(mContext, model, shareItemButtonSelectedListener, cancelButtonClickedListener);

        if (ShareView.mDialog != null) {
            // A ShareEvent is posted on the default EventBus whenever the dialog is dismissed,
            // whatever caused the dismissal.
            ShareView.mDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
                @Override
                public void onDismiss(DialogInterface dialog) {
                    EventBus.getDefault().post(new ShareEvent());
                }
            });
        }
    }

    private void initSDKApi() {
        // The calls run in order inside one try, so an exception from an earlier SDK skips the
        // ones after it.
        try {
            WeiboApi.generate(mContext);
            WeChatApi.generate(mContext);
            WXWorkApi.generate(mContext);
            QQApi.generate(mContext);
        } catch (Exception ex) {
            ex.printStackTrace();
            CorpLog.e("ShareManager", ex.getMessage());
        }
    }

    private void shareToWeibo(ShareModel model) {
        Intent intent = new Intent(mContext, WeiboEntryActivity.class);
        intent.putExtra("weiboo_share_title", model.getTitle());
        intent.putExtra("weiboo_share_content", model.getMessage());
        intent.putExtra("weiboo_share_image_url", model.getImageUrl());
        try {
            // A bitmap is attached only if it is under 512 * 1024 = 524288 bytes. For example, a
            // 400x400 ARGB_8888 bitmap is 640000 bytes, so it is left out and only the image URL
            // is passed. A null bitmap throws here and is caught, so the extras after this block
            // are still added.
            if (model.getBitMap().getByteCount() < (512 * 1024)) {
                intent.putExtra("weiboo_share_image_bitmap", model.getBitMap());
            }
        } catch (NullPointerException ex) {
            ex.printStackTrace();
        }

        intent.putExtra("weiboo_share_webpage_url", model.getWebpageUrl());
        intent.putExtra("weiboo_show_result_toast", model.isShowResultToast());
        // NEW_TASK is required because mContext may not be an Activity.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        mContext.startActivity(intent);
    }

    private void shareToQQ(ShareModel model) {
        Intent intent = new Intent(mContext, QQEntryActivity.class);
        intent.putExtra("qq_share_title", model.getTitle());
        intent.putExtra("qq_share_content", model.getMessage());
        intent.putExtra("qq_share_image_url", model.getImageUrl());
        try {
            // Uses the same size limit and null handling as the Weibo path.
            if (model.getBitMap().getByteCount() < (512 * 1024)) {
                intent.putExtra("qq_share_image_bitmap", model.getBitMap());
            }
        } catch (NullPointerException ex) {
            ex.printStackTrace();
        }

        intent.putExtra("qq_share_webpage_url", model.getWebpageUrl());
        intent.putExtra("qq_show_result_toast", model.isShowResultToast());
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        mContext.startActivity(intent);
    }

    private void shareToEmail(ShareModel model) {
        // No bitmap is attached here, only the image URL, which formatWithShareType may already
        // have replaced with a local file path.
        Intent intent = new Intent(mContext, EmailEntryActivity.class);
        intent.putExtra("email_share_title", model.getTitle());
        intent.putExtra("email_share_content", model.getMessage());
        intent.putExtra("email_share_image_url", model.getImageUrl());
        intent.putExtra("email_share_webpage_url", model.getWebpageUrl());
        intent.putExtra("email_show_result_toast", model.isShowResultToast());
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        mContext.startActivity(intent);
    }

    //短信分享
    private void sendsms(ShareModel model) {
        // SMS receives only the message text and the toast flag.
        Intent intent = new Intent(mContext, SMSEntryActivity.class);
        intent.putExtra("sms_show_result_toast", model.isShowResultToast());
        intent.putExtra("sms_share_content", model.getMessage());
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        mContext.startActivity(intent);
    }

    //复制
    @TargetApi(11)
    private void copyToClipboard(String label, String message) {
        // Reports success twice, synchronously within shareFromShareType: once by toast and once
        // through the stored result listener.
        ClipboardManager clipboard = (ClipboardManager) mContext.getSystemService(Context.CLIPBOARD_SERVICE);
        ClipData clipData = ClipData.newPlainText(label, message);
        clipboard.setPrimaryClip(clipData);
        ShareUtil.showToast(mContext, MyContextWrapper.getContextWrapper().getString(R.string.share_sdk_copy_success_hint));
        mShareResultListener.onShareResultBlock(ShareResult.CTShareResultSuccess, ShareType.ShareTypeCopy, mContext.getResources().getString(R.string.share_sdk_success));
    }

}
