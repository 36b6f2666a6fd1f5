package com.selvetix.htkjtrip.leoma;

import android.graphics.Paint;
import android.view.View;
import android.webkit.ValueCallback;

/**
 * What the bridge needs from the web view a page runs in (CorpWebView implements it).
 */
public interface WebViewOperationDelegate {

    void executeJS(String js, ValueCallback callback);

    View getWebView();

    void setLayerType(int layerType, Paint paint);

    String getFrameTitle();

    void setFrameTitle(String title);

    String getJsBackMethod();

    void setJsBackMethod(String jsBackMethod);

    void loadMidPage(String midPageContent);

    boolean onBackPressed();

    void onDestroy();
}
