/*
 * Holds the content of one share and prepares its image before dispatch. The URL constructor
 * starts a background fetch of the bitmap. For image-capable channels, formatWithShareType then
 * writes the bitmap to a file, or downloads the image URL, or reuses a cached copy, and replaces
 * imageUrl with the local path. Each path ends by posting a download state to the handler set by
 * setHandler, so setHandler must be called first.
 */
package com.selvetix.htkjtrip.share;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;

import com.selvetix.htkjtrip.corpfoundation.base.CorpTaskDispatcher;
import com.selvetix.htkjtrip.share.util.ShareUtil;
import com.lzy.okgo.OkGo;
import com.lzy.okgo.convert.FileConvert;
import com.lzy.okgo.model.Response;
import com.lzy.okgo.request.GetRequest;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class ShareModel {

    //icon对本地地址的映射
    private Map<Integer, String> iconMap = new HashMap<>();

    private String title;
    private String message;
    private String webpageUrl;
    private String imageUrl;
    private String miniProgramPath;
    private Bitmap bitMap;

    private Handler mHandler;

    /**
     * Defaults to true; ShareManager forwards it to the entry activities and the WeChat entry
     * class.
     */
    private boolean showResultToast = true;

    /**
     * Starts as the default channel list; setCustomChannelType replaces it only with a non-empty
     * list.
     */
    private List<ShareType> mCustomChannelTypes;

    public ShareModel(String title, String message, String webpageUrl, final String imageUrl) {
        this.title = title;
        this.message = message;
        this.webpageUrl = webpageUrl;
        this.imageUrl = imageUrl;
        // bitMap is filled in later on a background thread and stays null until then. A share
        // started before the fetch finishes takes the URL path in formatLocalUrlWithImageUrl
        // instead.
        CorpTaskDispatcher.runBackGround(new Runnable() {
            @Override
            public void run() {
                storeBitmap(ShareUtil.getShareBitmap(imageUrl));
            }
        });
        //获取默认分享渠道
        mCustomChannelTypes = initDefaultChannelTypes();
    }

    public ShareModel(String title, String message, String webpageUrl, Bitmap bitmap) {
        this.title = title;
        this.message = message;
        this.webpageUrl = webpageUrl;
        this.bitMap = bitmap;
        //获取默认分享渠道
        mCustomChannelTypes = initDefaultChannelTypes();
    }

    private Bitmap storeBitmap(Bitmap bitmap) {
        this.bitMap = bitmap;
        return this.bitMap;
    }

    private void sendShareMessage(int downloadState) {
        // mHandler must already be set, or this throws; arg1 carries the download state.
        Message msg = mHandler.obtainMessage();
        msg.arg1 = downloadState;
        msg.sendToTarget();
    }

    public void formatWithShareType(Context context, ShareType type) {
        // Only these channels get a local image; every other type posts DOWNLOAD_NOT at once.
        switch (type) {
            case ShareTypeWeixinCircle:
            case ShareTypeWeixinFriend:
            case ShareTypeSinaWeibo:
            case ShareTypeQQ:
            case ShareTypeQQZone:
            case ShareTypeEmail:
            case ShareTypeWXWork:
                formatLocalUrlWithImageUrl(context, type);
                break;
            default:
                sendShareMessage(ShareManager.DOWNLOAD_NOT);
                break;
        }
    }

    public void formatLocalUrlWithImageUrl(Context context, ShareType type) {
        String shareRootPath = ShareUtil.getShareRootPath(context);
        // A bitmap takes priority over imageUrl. It is saved to a new file in the share folder
        // after the folder is trimmed, and imageUrl switches to that file only if the file exists;
        // otherwise the original URL stays.
        if (bitMap != null) {
            //SDK内部调用存储本地
            File saveFile = new File(shareRootPath);
            ShareUtil.trimShareFile(saveFile);
            String saveImagePath = ShareUtil.generatorFileName(saveFile);
            ShareUtil.saveMyBitmap(saveImagePath, bitMap);
            // The check is on the saved image file.
            if (new File(saveImagePath).exists()) {
                setImageUrl(saveImagePath);
            }
            sendShareMessage(ShareManager.DOWNLOAD_NOT);
            return;
        }
        if (TextUtils.isEmpty(imageUrl)) {
            sendShareMessage(ShareManager.DOWNLOAD_NOT);
            return;
        }
        // The cache file is named by the MD5 of the URL, so sharing the same URL again finds the
        // existing file and posts DOWNLOAD_NOT.
        String localPath = shareRootPath + ShareUtil.md5(imageUrl) + ".jpg";
        File localFile = new File(localPath);
        //判断本地是否已存在，无论结果都要发送消息，否则回调不了
        if (!localFile.exists()) {
            //先从网络下载图片到本地
            try {
                // The download runs synchronously on the calling thread through execute() and
                // writes straight to the cache file. Any status other than HTTP 200 counts as
                // failure, and imageUrl then keeps the remote URL.
                GetRequest<File> request = OkGo.<File>get(imageUrl).converter(new FileConvert(localFile.getParentFile().getAbsolutePath(), localFile.getName()));
                Response<File> fileResponse = request.adapt().execute();
                if (fileResponse == null || fileResponse.code() != 200) {
                    //图片获取出错了，也要发送完成消息，否则回调不了
                    sendShareMessage(ShareManager.DOWNLOAD_FAIL);
                } else {
                    setImageUrl(localPath);
                    sendShareMessage(ShareManager.DOWNLOAD_SUCCESS);
                }
            } catch (Exception ex) {
                //图片获取出错了，也要发送完成消息，否则回调不了
                sendShareMessage(ShareManager.DOWNLOAD_FAIL);
            }
            return;
        }
        setImageUrl(localPath);
        sendShareMessage(ShareManager.DOWNLOAD_NOT);
    }

    public List<ShareType> getCustomChannelTypes() {
        return mCustomChannelTypes;
    }

    public void setCustomChannelType(List<ShareType> list) {
        // Removes one occurrence each of Cancel and None from the caller's own list, then adopts
        // that list if anything remains. For example, [Cancel] becomes empty, and the previous
        // channels are kept.
        list.remove(ShareType.ShareTypeCancel);
        list.remove(ShareType.ShareTypeNone);
        if (list.size() > 0) {
            mCustomChannelTypes = list;
        }
    }

    /**
     * Returns a new list of ten channels on every call; None, OSMore, Cancel and CancelTotal are
     * not included.
     */
    public static List<ShareType> initDefaultChannelTypes() {
        List<ShareType> shareTypes = new ArrayList<>();
        shareTypes.add(ShareType.ShareTypeWeixinFriend);
        shareTypes.add(ShareType.ShareTypeWeixinCircle);
        shareTypes.add(ShareType.ShareTypeSinaWeibo);
        shareTypes.add(ShareType.ShareTypeQQ);
        shareTypes.add(ShareType.ShareTypeQQZone);
        shareTypes.add(ShareType.ShareTypeSMS);
        shareTypes.add(ShareType.ShareTypeEmail);
        shareTypes.add(ShareType.ShareTypeCopy);
        shareTypes.add(ShareType.ShareTypeIM);
        shareTypes.add(ShareType.ShareTypeWXWork);
        return shareTypes;
    }

    public Bitmap getBitMap() {
        return bitMap;
    }

    public void setBitMap(Bitmap bitMap) {
        this.bitMap = bitMap;
    }

    public boolean isShowResultToast() {
        return showResultToast;
    }

    public void setShowResultToast(boolean showResultToast) {
        this.showResultToast = showResultToast;
    }

    public Map<Integer, String> getIconMap() {
        return iconMap;
    }

    public void setIconMap(Map<Integer, String> iconMap) {
        this.iconMap = iconMap;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getMessage() {
        return message;
    }

    public void setMessage(String message) {
        this.message = message;
    }

    public String getWebpageUrl() {
        return webpageUrl;
    }

    public void setWebpageUrl(String webpageUrl) {
        this.webpageUrl = webpageUrl;
    }

    public String getImageUrl() {
        return imageUrl;
    }

    public void setImageUrl(String imageUrl) {
        this.imageUrl = imageUrl;
    }

    public String getMiniProgramPath() {
        return miniProgramPath;
    }

    public void setMiniProgramPath(String miniProgramPath) {
        this.miniProgramPath = miniProgramPath;
    }

    public void setHandler(Handler handler) {
        mHandler = handler;
    }

    @Override
    public String toString() {
        return "ShareModel title:" + title + " message:" + message + " webpageUrl:" + webpageUrl + " imageUrl:" + imageUrl + " bitmap:" + bitMap;
    }

}
