/*
 * Holds a request to share into another app: a platform code, the platform's name, an image, text,
 * a title, a link and a maskMethod string, each read and set through plain accessors. getShareType
 * turns the stored platform code into the ShareType that the share code works with.
 */
package com.selvetix.htkjtrip.model.share;

import com.selvetix.htkjtrip.share.ShareType;

public class ShareOpenApp {
    private String maskMethod;
    // 跳转至某个App渠道，如：微信好友、微信朋友圈、QQ等
    private int platform;

    private String platformName;

    private String shareImg;

    private String shareInfo;

    private String shareTitle;

    private String shareUrl;

    public String getMaskMethod() {
        return this.maskMethod;
    }

    public int getPlatform() {
        return this.platform;
    }

    public String getPlatformName() {
        return this.platformName;
    }

    public String getShareImg() {
        return this.shareImg;
    }

    public String getShareInfo() {
        return this.shareInfo;
    }

    public String getShareTitle() {
        return this.shareTitle;
    }

    /**
     * Code 4 has no case, so it falls to WeixinFriend, as does any code outside 0–7 and an unset
     * field, which starts at 0; for example, platform 7 gives ShareTypeSMS and platform 4 gives
     * ShareTypeWeixinFriend. This table differs from SharePlatformInfo's convertPlatform, where 4
     * is SMS, 6 is Email and 7 is WXWork.
     */
    public ShareType getShareType() {
        switch (this.platform) {
            case 0:
                return ShareType.ShareTypeWeixinFriend;
            case 1:
                return ShareType.ShareTypeSinaWeibo;
            case 2:
                return ShareType.ShareTypeWeixinCircle;
            case 3:
                return ShareType.ShareTypeQQ;
            case 5:
                return ShareType.ShareTypeCopy;
            case 6:
                return ShareType.ShareTypeWXWork;
            case 7:
                return ShareType.ShareTypeSMS;
            default:
                return ShareType.ShareTypeWeixinFriend;
        }
    }

    public String getShareUrl() {
        return this.shareUrl;
    }

    public void setMaskMethod(String maskMethod) {
        this.maskMethod = maskMethod;
    }

    public void setPlatform(int platform) {
        this.platform = platform;
    }

    public void setPlatformName(String platformName) {
        this.platformName = platformName;
    }

    public void setShareImg(String shareImg) {
        this.shareImg = shareImg;
    }

    public void setShareInfo(String shareInfo) {
        this.shareInfo = shareInfo;
    }

    public void setShareTitle(String shareTitle) {
        this.shareTitle = shareTitle;
    }

    public void setShareUrl(String shareUrl) {
        this.shareUrl = shareUrl;
    }
}
