/*
 * Describes one share target shown to the user: a logo URL, a display name, a shareApi string and
 * a platform code. The code is stored exactly as set and is converted each time it is read, so for
 * codes 0–7 getPlatform returns the ShareType value rather than the code itself.
 */
package com.selvetix.htkjtrip.model.share;

import com.selvetix.htkjtrip.share.ShareType;

public class SharePlatformInfo {
    private String logoUrl;
    private int platform;
    private String platformName;
    private String shareApi;

    /**
     * The field keeps the page's code, so every call gives the same value. Codes outside 0–7 are
     * returned unchanged.
     */
    private int convertPlatform() {
        int value = this.platform;
        switch (this.platform) {
            case 0:
                value = ShareType.ShareTypeWeixinFriend.getValue();
                break;
            case 1:
                value = ShareType.ShareTypeSinaWeibo.getValue();
                break;
            case 2:
                value = ShareType.ShareTypeWeixinCircle.getValue();
                break;
            case 3:
                value = ShareType.ShareTypeQQ.getValue();
                break;
            case 4:
                value = ShareType.ShareTypeSMS.getValue();
                break;
            case 5:
                value = ShareType.ShareTypeCopy.getValue();
                break;
            case 6:
                value = ShareType.ShareTypeEmail.getValue();
                break;
            case 7:
                value = ShareType.ShareTypeWXWork.getValue();
                break;
        }
        return value;
    }

    public String getLogoUrl() {
        return this.logoUrl;
    }

    /**
     * For example, after setPlatform(6) this returns ShareTypeEmail.getValue(), while after
     * setPlatform(9) it returns 9.
     */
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

    /**
     * Stores the raw code with no conversion, so setPlatform(getPlatform()) stores the converted
     * value, not the code that was first set.
     */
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
