/*
 * Tracks page load state per URL in a map. pageStart marks a URL as started, and pageError moves a
 * started URL to error. pageFinish reports the outcome and removes the entry, so pageError has an
 * effect only between pageStart and pageFinish for the same URL.
 */
package com.selvetix.htkjtrip.model.dto;

import android.text.TextUtils;

import java.util.HashMap;

public class PageStatus {
    static final int PAGE_START = 100;
    static final int PAGE_ERROR = 101;
    private HashMap<String, Integer> pageInfo;
    public PageStatus() {
        pageInfo = new HashMap<>();
    }
    public void pageError(String url){
        if (TextUtils.isEmpty(url)){
            return;
        }else{
            if (pageInfo.containsKey(url)){
                // The Integer is unboxed for the comparison, so only a URL still in the started
                // state becomes an error; a recorded error stays as it is.
                if (pageInfo.get(url) != PAGE_START)
                    return;
                else
                    pageInfo.put(url, PAGE_ERROR);
            }
        }
    }

    /**
     * Returns 0 for a started page and -1 for one that errored. It returns PAGE_START (100) when
     * the URL is empty or was never started. For example, pageStart(u), pageError(u),
     * pageFinish(u) gives -1, and a second pageFinish(u) gives 100.
     */
    public int pageFinish(String url){
        if (TextUtils.isEmpty(url)){
            return PAGE_START;
        }else{
            Integer integer = pageInfo.get(url);
            if (integer == null)
                return PAGE_START;
            switch (integer){
                case PAGE_START:
                    integer = 0;
                    break;
                case PAGE_ERROR:
                    integer = -1;
                    break;
                default:
                    integer = PAGE_START;
            }
            pageInfo.remove(url);
            return integer;
        }
    }

    public void pageStart(String url){

        if (TextUtils.isEmpty(url)){
            return;
        }else{
            pageInfo.put(url, PAGE_START);
        }
    }

}
