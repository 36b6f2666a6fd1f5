package com.selvetix.htkjtrip.model.dto;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * NativeScene.photo_gallery data: {"picUrls":[...],"currentIndex","exhibitType":1 shows the
 * descriptions,"descriptions":[...],"offset":{Rect of the thumbnail, dp},"deleteApi":"jsFn",
 * "key"}. Without offset the pictures open from the top-left corner.
 */
public class ExhibitionObject implements Serializable {
    private ArrayList<String> picUrls = new ArrayList<>();
    private int currentIndex;
    private int exhibitType;
    private List<String> descriptions;
    private Rect offset = new Rect(0, 0, 0, 0);
    private String deleteApi;
    private String key;

    public ArrayList<String> getPicUrls() {
        return picUrls;
    }

    public int getCurrentIndex() {
        return currentIndex;
    }

    public int getExhibitType() {
        return exhibitType;
    }

    public List<String> getDescriptions() {
        return descriptions;
    }

    public Rect getOffset() {
        return offset;
    }

    public String getDeleteApi() {
        return deleteApi;
    }

    public String getKey() {
        return key;
    }
}
