/*
 * Makes OkHttp and Android web views share one cookie store by backing the CookieJar with the
 * CookieManager singleton. On each request it reads the manager's cookie string for the URL and
 * splits it on semicolons. It parses each piece into an OkHttp Cookie bound to that URL. Cookies
 * from responses are written back under the response URL, so later requests and web pages see
 * them.
 */
package com.selvetix.htkjtrip.model.http.extension;

import android.webkit.CookieManager;

import com.selvetix.htkjtrip.config.CorpEngine;
import com.selvetix.htkjtrip.corpfoundation.base.Env;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import okhttp3.Cookie;
import okhttp3.CookieJar;
import okhttp3.HttpUrl;

public class OkHttpCookieHandler implements CookieJar
{
    private CookieManager webviewCookieManager;

    public OkHttpCookieHandler()
    {
        webviewCookieManager=CookieManager.getInstance();
    }

    @Override
    public List<Cookie> loadForRequest(HttpUrl url)
    {
        String urlString = url.toString();
        String cookie = webviewCookieManager.getCookie(urlString);
        if(Env.isDebug) {
            // In debug builds these two fixed endpoints take the cookies stored for the home
            // location instead of their own.
            if( url.toString().equals("http://qa-server.example/mintlim4j/imbottommenu/buFaqInfo") ||
                    url.toString().equals("http://qa-server.example/mintlim4j/imbottommenu/orderAction")){
                cookie = webviewCookieManager.getCookie(CorpEngine.homeLocation().toString());
            }
        }

        if(cookie!=null && !cookie.isEmpty())
        {
            String[] cookieHeaders = cookie.split(";");
            List<Cookie> cookies = new ArrayList<>(cookieHeaders.length);
            for (String header : cookieHeaders) {
                Cookie parsed = Cookie.parse(url, header);
                // Pieces that fail to parse are dropped rather than failing the request.
                if (parsed != null) {
                    cookies.add(parsed);
                }
            }
            return cookies;
        }
        else
        {
            // A null or empty cookie string sends no cookies.
            return Collections.emptyList();
        }
    }

    @Override
    public void saveFromResponse(HttpUrl url, List<Cookie> cookies)
    {
        String urlString = url.toString();
        for (Cookie cookie : cookies) {
            // Cookie.toString() gives the Set-Cookie form, so attributes such as path and expiry
            // reach the web view store.
            webviewCookieManager.setCookie(urlString, cookie.toString());
        }

    }
}
