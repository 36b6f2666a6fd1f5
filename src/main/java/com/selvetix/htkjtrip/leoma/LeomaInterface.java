/*
 * Exposes methods to page JavaScript. Invoke parses a JSON request into a LeomaInteractionBean and
 * passes it, together with the delegate, to the Leoma singleton's dispatcher, then returns its
 * string reply. Other methods report the user agent and the viewport size in dip, or change the
 * view's layer type. Width and Height cache their results in Config statics. The layer methods
 * post their change to the view's thread because bridge calls arrive on a WebView background
 * thread.
 */
package com.selvetix.htkjtrip.leoma;

import android.view.View;
import android.webkit.JavascriptInterface;
import android.webkit.WebView;

import com.selvetix.htkjtrip.corpfoundation.base.Config;
import com.selvetix.htkjtrip.corpfoundation.logger.CorpLog;
import com.selvetix.htkjtrip.corpfoundation.utils.ConvertUtils;
import com.selvetix.htkjtrip.corpfoundation.utils.JsonUtils;
import com.selvetix.htkjtrip.leoma.model.LeomaInteractionBean;

public class LeomaInterface {

    /**
     * Delegate that every dispatched request receives; it is also the view whose user agent and
     * layer type are used.
     */
    private WebViewOperationDelegate wv;
    public LeomaInterface(WebViewOperationDelegate wv) {
        super();
        this.wv = wv;
    }
    @JavascriptInterface
    public String Invoke(String dataString) {
        CorpLog.e("dataString", dataString);
        try {
            // Null or empty input skips dispatch and returns null. Any exception also returns
            // null, including a ClassCastException when the dispatcher returns something other
            // than a String.
            if(dataString != null && dataString.length() > 0) {
                LeomaInteractionBean interactionBean = JsonUtils.fromJson(dataString, LeomaInteractionBean.class);
                interactionBean.setRawData(dataString);
                @SuppressWarnings("All")
                String response = (String) Leoma.getInstance().LeomaInterActionDispatcher(interactionBean, wv);
                return response;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    @JavascriptInterface
    public String UserAgent() {
        // Only a delegate that is itself a WebView has settings to read; for anything else the
        // result is an empty string.
        if(wv instanceof WebView) {
            WebView webView = ((WebView)wv);
            String userAgent = webView.getSettings().getUserAgentString();
            return userAgent;
        }
        return "";
    }

    @JavascriptInterface
    public int Width() {
        // Zero means the width is not yet cached, so the conversion runs on the first call. If the
        // conversion itself yields zero, it runs again on the next call.
        if(Config.webViewWidth == 0){
            Config.webViewWidth = ConvertUtils.pxToDip(Config.ScreenWidth);
        }
        return Config.webViewWidth;
    }

    @JavascriptInterface
    public int Height() {
        if(Config.webViewHeight == 0 ){
            Config.webViewHeight = ConvertUtils.pxToDip(Config.ScreenHeight);
        }
        return Config.webViewHeight;
    }

    @JavascriptInterface
    public void activateHardwareLayer(){
        // Posted so that setLayerType runs on the view's thread rather than on the bridge thread
        // that called this method.
        wv.getWebView().post(new Runnable() {
            @Override
            public void run() {
                wv.setLayerType(View.LAYER_TYPE_HARDWARE, null);
                CorpLog.i("LeomaLayer", "HardwareType");
            }
        });
    }
    @JavascriptInterface
    public void activateSoftwareLayer(){
        wv.getWebView().post(new Runnable() {
            @Override
            public void run() {
                wv.setLayerType(View.LAYER_TYPE_SOFTWARE, null);
                CorpLog.i("LeomaLayer", "SoftwareType");
            }
        });
    }
    @JavascriptInterface
    public void inactivateLayer(){
        wv.getWebView().post(new Runnable() {
            @Override
            public void run() {
                wv.setLayerType(View.LAYER_TYPE_NONE, null);
                CorpLog.i("LeomaLayer", "NoneType");
            }
        });
    }
}
