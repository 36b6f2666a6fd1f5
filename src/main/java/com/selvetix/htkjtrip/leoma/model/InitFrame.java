/*
 * Serializable description of one navigation request: navi mode, cancel delay and callback, bar
 * and frame data, platform, target index and the live fragment. The fragment is transient, so it
 * is lost in serialization. isNavigateNativeScene tests whether the frame's site starts with
 * native. generateNativeHandler turns such a site into a synchronous LeomaInteractionBean
 * addressed to a NativeScene handler.
 */
package com.selvetix.htkjtrip.leoma.model;

import android.text.TextUtils;

import androidx.fragment.app.Fragment;

import java.io.Serializable;

/**
 * 跳转model
 */
public class InitFrame implements Serializable{
    /**
     * Codes for navi. They use their own numbering, unlike NavigationType, where modal is 1 and
     * push is 2.
     */
    public static final int PUSH = 0;
    public static final int MODAL = 1;
    public static final int TAB = 2;
    private int navi;
    private int cancelAfter;
    private boolean now = true;
    private boolean reverse;

    private boolean backward;
    private boolean isRoot;
    private String cancelFunc;
    private NavigationBarModel bar;
    private FrameInfo frame;
    private Platform platform;
    /**
     * Integer.MAX_VALUE is the default when no index has been set.
     */
    private int index = Integer.MAX_VALUE;
    private transient Fragment fragment;
    private boolean isSameActivity = true;

    public NavigationBarModel getBar() {
        return bar;
    }

    public int getCancelAfter() {
        return cancelAfter;
    }

    public String getCancelFunc() {
        return cancelFunc;
    }

    public Fragment getFragment() {
        return fragment;
    }

    public FrameInfo getFrame() {
        return frame;
    }

    public int getIndex() {
        return index;
    }

    public int getNavi() {
        return navi;
    }

    public Platform getPlatform() {
        return platform;
    }


    public void setIndex(int index) {
        this.index = index;
    }

    public void setPlatform(Platform platform) {
        this.platform = platform;
    }

    public boolean isBackward() {
        return backward;
    }

    public boolean isModal() {
        return navi == MODAL;
    }

    /**
     * False when the frame or its site is missing or empty; true for any site that begins with
     * "native".
     */
    public boolean isNavigateNativeScene(){
        boolean isNativeScene = false;
        if (frame != null) {
            String site = frame.getSite();
            if (!TextUtils.isEmpty(site)) {
                isNativeScene = site.startsWith("native");
            }
        }
        return isNativeScene;
    }

    public boolean isNow() {
        return now;
    }

    public boolean isPush() {
        return navi == PUSH;
    }

    public boolean isTab() {
        return navi == TAB;
    }

    public boolean isReverse() {
        return reverse;
    }

    public boolean isRoot() {
        return isRoot;
    }

    public void setBackward(boolean backward) {
        this.backward = backward;
    }

    public void setBar(NavigationBarModel bar) {
        this.bar = bar;
    }

    public void setCancelAfter(int cancelAfter) {
        this.cancelAfter = cancelAfter;
    }

    public void setCancelFunc(String cancelFunc) {
        this.cancelFunc = cancelFunc;
    }

    public void setFragment(Fragment fragment) {
        this.fragment = fragment;
    }

    public void setFrame(FrameInfo frame) {
        this.frame = frame;
    }

    public void setNavi(int navi) {
        this.navi = navi;
    }

    public void setNow(boolean now) {
        this.now = now;
    }

    public void setReverse(boolean reverse) {
        this.reverse = reverse;
    }

    public void setRoot(boolean root) {
        isRoot = root;
    }

    public boolean isSameActivity() {
        return isSameActivity;
    }

    public void setSameActivity(boolean sameActivity) {
        isSameActivity = sameActivity;
    }

    @Override
    public String toString() {
        return "InitFrame{" +
                "navi=" + navi +
                ", cancelAfter=" + cancelAfter +
                ", now=" + now +
                ", reverse=" + reverse +
                ", backward=" + backward +
                ", isRoot=" + isRoot +
                ", cancelFunc='" + cancelFunc + '\'' +
                ", bar=" + bar +
                ", frame=" + frame +
                ", platform=" + platform +
                ", index=" + index +
                ", fragment=" + fragment +
                '}';
    }

    /**
     * Needs a non-null frame whose site contains "//". Without "//" the split has no second
     * element and an exception is thrown.
     */
    public LeomaInteractionBean generateNativeHandler(){
        String site = frame.getSite();
        String[] split = site.split("//");
        String uri = split[1];

        LeomaInteractionBean leomaInteractionBean = new LeomaInteractionBean();
        leomaInteractionBean.setHandler("NativeScene." + uri);
        // Frame data is passed as its toString text; without data, the bean's data stays unset.
        if(frame.getData() != null){
            String string = frame.getData().toString();
            leomaInteractionBean.setData(string);
        }
        // 1: synchronous interaction
        leomaInteractionBean.setInterAction(1);
        return leomaInteractionBean;
    }
}
