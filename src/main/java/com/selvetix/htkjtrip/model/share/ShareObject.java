package com.selvetix.htkjtrip.model.share;

import java.util.ArrayList;

/**
 * NativeComponent.share data: {"show":...,"platforms":[SharePlatformInfo],"shareTitle",
 * "shareInfo","shareUrl","shareImg"}.
 */
public class ShareObject {
    private ArrayList<SharePlatformInfo> platforms;

    private String shareImg;

    private String shareInfo;

    private String shareTitle;

    private String shareUrl;

    public ArrayList<SharePlatformInfo> getPlatforms() {
        return this.platforms;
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

    public String getShareUrl() {
        return this.shareUrl;
    }
}
