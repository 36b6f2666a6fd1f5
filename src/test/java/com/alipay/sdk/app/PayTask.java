/*
 * Test-side stand-in for the Alipay SDK's com.alipay.sdk.app.PayTask (alipaysdk-android 15.8.40),
 * which tests load in place of the served class: Robolectric cannot instrument that class's
 * bytecode, so no shadow of it can stand in Alipay's answer. It hands each order to Alipay
 * (host.AlipayHost, the app that is not on this machine) and returns its answer as PayTask does:
 * pay the raw text, payV2 the map of its parts, payInterceptorWithUrl an H5PayResultModel for the
 * Alipay H5 cashier pages the SDK takes over (its four URL prefixes), with the return URL the answer
 * carries; other URLs are not taken.
 */
package com.alipay.sdk.app;

import android.app.Activity;

import com.alipay.sdk.util.H5PayResultModel;
import com.selvetix.htkjtrip.host.AlipayHost;

import java.util.HashMap;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class PayTask {

    private static final Pattern H5_CASHIER = Pattern.compile("^https?://(wappaygw\\.alipay\\.com/service/rest\\.htm"
            + "|mclient\\.alipay\\.com/service/rest\\.htm|mclient\\.alipay\\.com/home/exterfaceAssign\\.htm"
            + "|mclient\\.alipay\\.com/cashier/mobilepay\\.htm)\\?(.+)");
    private static final Pattern PART = Pattern.compile("(\\w+)=\\{(.*?)\\}(?:;|$)", Pattern.DOTALL);
    private static final Pattern RETURN_URL = Pattern.compile("(?:return_url|callBackUrl|call_back_url)=\"([^\"]*)\"");

    public PayTask(Activity activity) {
    }

    public synchronized String pay(String orderInfo, boolean showLoading) {
        return AlipayHost.pay(orderInfo);
    }

    public synchronized Map<String, String> payV2(String orderInfo, boolean showLoading) {
        Map<String, String> parts = new HashMap<>();
        String answer = pay(orderInfo, showLoading);
        Matcher part = PART.matcher(answer == null ? "" : answer);
        while (part.find()) {
            parts.put(part.group(1), part.group(2));
        }
        return parts;
    }

    public synchronized boolean payInterceptorWithUrl(String url, final boolean showLoading, final H5PayCallback callback) {
        Matcher page = H5_CASHIER.matcher(url == null ? "" : url.trim());
        if (!page.matches()) {
            return false;
        }
        final String order = page.group(2);
        new Thread(() -> {
            Map<String, String> answer = payV2(order, showLoading);
            H5PayResultModel result = new H5PayResultModel();
            result.setResultCode(answer.get("resultStatus"));
            Matcher returnUrl = RETURN_URL.matcher(answer.getOrDefault("result", ""));
            result.setReturnUrl(returnUrl.find() ? returnUrl.group(1) : "");
            callback.onPayResult(result);
        }).start();
        return true;
    }
}
