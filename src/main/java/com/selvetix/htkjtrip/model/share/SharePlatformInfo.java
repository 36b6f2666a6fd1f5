package com.selvetix.htkjtrip.model.share;

import com.selvetix.htkjtrip.share.ShareType;

public class SharePlatformInfo {
    private String logoUrl;
    private int platform;
    private String platformName;
    private String shareApi;

    /**
     * The result is written back into platform, so after the first getPlatform call the field
     * holds the ShareType value, and later calls map that value again. Codes outside 0–7 are
     * returned unchanged.
     */
    private int convertPlatform() {
        switch (this.platform) {
            case 0:
                this.platform = ShareType.ShareTypeWeixinFriend.getValue();
                break;
            case 1:
                this.platform = ShareType.ShareTypeSinaWeibo.getValue();
                break;
            case 2:
                this.platform = ShareType.ShareTypeWeixinCircle.getValue();
                break;
            case 3:
                this.platform = ShareType.ShareTypeQQ.getValue();
                break;
            case 4:
                this.platform = ShareType.ShareTypeSMS.getValue();
                break;
            case 5:
                this.platform = ShareType.ShareTypeCopy.getValue();
                break;
            case 6:
                this.platform = ShareType.ShareTypeEmail.getValue();
                break;
            case 7:
                this.platform = ShareType.ShareTypeWXWork.getValue();
                break;
        }
        return this.platform;
    }

    public String getLogoUrl() {
        return this.logoUrl;
    }

    public int getPlatform() {
        return convertPlatform();
    }

    public String getPlatformName() {
        return this.platformName;
    }

    public String getShareApi() {
        return this.shareApi;
    }

    public void setLogoUrl(String logoUrl) {
        this.logoUrl = logoUrl;
    }

    public void setPlatform(int platform) {
        this.platform = platform;
    }

    public void setPlatformName(String platformName) {
        this.platformName = platformName;
    }

    public void setShareApi(String shareApi) {
        this.shareApi = shareApi;
    }
}
