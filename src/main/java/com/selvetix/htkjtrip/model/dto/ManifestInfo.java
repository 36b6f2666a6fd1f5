/*
 * Holds a version string and a list of URLs, and answers whether a given URL appears in that list.
 */
package com.selvetix.htkjtrip.model.dto;

import android.text.TextUtils;

import java.util.ArrayList;

public class ManifestInfo {

    private String version;

    private ArrayList<String> urls;

    public ManifestInfo(){
        version = null;
        urls = new ArrayList<String>();
    }

    /**
     * Returns false for a null or empty URL, and also for a null or empty list, since setUrls can
     * replace the list with null. Otherwise it matches by string equality.
     */
    public boolean contains(String url){
        if(TextUtils.isEmpty(url))
            return false;
        if(urls == null || urls.size() == 0){
            return false;
        }else{
            return urls.contains(url);
        }
    }

    public ArrayList<String> getUrls() {
        return urls;
    }

    public String getVersion() {
        return version;
    }

    public void setUrls(ArrayList<String> urls) {
        this.urls = urls;
    }

    public void setVersion(String version) {
        this.version = version;
    }


}
