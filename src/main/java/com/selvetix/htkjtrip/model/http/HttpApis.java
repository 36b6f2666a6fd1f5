/*
 * Builds the app's OkHttp clients and makes a few direct server calls. The two
 * createCustomHttpClient overloads share cookie handling, network tracing, platform trust and
 * hostname checks, error reporting through HttpErrorLogInterceptor, and an interceptor that stamps
 * each request with createHeaders. The second overload also resends requests that get non-2xx
 * answers. bindPushToken and convertGoogleToAMap go through OkGo instead, and uploadExceptionLog
 * posts a form with HttpsURLConnection and returns the body synchronously. Shared values such as
 * the device number, app context and production URL come from CorpConfig.
 */
package com.selvetix.htkjtrip.model.http;

import android.text.TextUtils;

import com.selvetix.htkjtrip.config.CorpConfig;
import com.selvetix.htkjtrip.config.CorpEngine;
import com.selvetix.htkjtrip.corpfoundation.base.Config;
import com.selvetix.htkjtrip.corpfoundation.logger.CorpLog;
import com.selvetix.htkjtrip.corpfoundation.logger.LeomaLogInfo;
import com.selvetix.htkjtrip.corpfoundation.utils.DeviceUtils;
import com.selvetix.htkjtrip.model.http.extension.HttpUtils;
import com.selvetix.htkjtrip.model.http.extension.OkHttpCookieHandler;
import com.selvetix.htkjtrip.ui.fragment.WebViewComponent;
import com.selvetix.htkjtrip.util.AppUtils;
import com.selvetix.htkjtrip.util.CookieUtils;
import com.selvetix.htkjtrip.util.EncryptUtils;
import com.lzy.okgo.OkGo;
import com.lzy.okgo.callback.StringCallback;
import com.lzy.okgo.https.HttpsUtils;
import com.lzy.okgo.model.HttpParams;
import com.lzy.okgo.request.PostRequest;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.URL;
import java.net.URLEncoder;
import java.security.KeyStore;
import java.security.SecureRandom;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.TimeUnit;

import javax.net.ssl.HostnameVerifier;
import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSession;
import javax.net.ssl.TrustManager;
import javax.net.ssl.TrustManagerFactory;

import okhttp3.Headers;
import okhttp3.Interceptor;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

public class HttpApis {
    public static final int FILTER_CHECK_VERSION = 0;
    public static final int FILTER_UPDATE_SITES = 1;

    /**
     * One timeout, in milliseconds, applies to connect, read and write. A failed call (no answer
     * or a non-2xx one) is reported by HttpErrorLogInterceptor, after the retries of the other
     * overload.
     */
    public static OkHttpClient createCustomHttpClient(long timeout) {
        final HttpsUtils.SSLParams sslParams = HttpsUtils.getSslSocketFactory();
        // Application interceptors run in the order they are added. The error logger therefore
        // wraps the header interceptor and reports the outcome of the request as it was actually
        // sent.
        return new OkHttpClient.Builder().connectTimeout(timeout, TimeUnit.MILLISECONDS)
            .readTimeout(timeout, TimeUnit.MILLISECONDS)
            .writeTimeout(timeout, TimeUnit.MILLISECONDS)
            .cookieJar(new OkHttpCookieHandler())
            .eventListenerFactory(com.pf.devops.nettrace.NetTraceEventListener.FACTORY)
            .hostnameVerifier(new HostnameVerifier() {
                @Override
                public boolean verify(String hostname, SSLSession session) {
                    // Delegates to the platform default verifier, so the host name must match the
                    // server certificate.
                    return HttpsURLConnection.getDefaultHostnameVerifier().verify(hostname, session);
                }
            })
            .sslSocketFactory(sslParams.sSLSocketFactory, sslParams.trustManager)
            .addInterceptor(new HttpErrorLogInterceptor())
            .addInterceptor(new Interceptor() {
                @Override
                public Response intercept(Chain chain) throws IOException {
                    // headers(...) replaces the whole header set, so headers the caller added are
                    // dropped and only those from createHeaders are sent. The final URL is then
                    // logged at message level.
                    Request request = chain.request().newBuilder().headers(createHeaders(chain.request().url().toString()))
                        .build();
                    LeomaLogInfo.getInstance().addLogAtMessageLevel(LeomaLogInfo.Status.NETWORK, request.url().toString(), null);
                    return chain.proceed(request);
                }
            }).build();
    }

    /**
     * Builds the same client as the one-argument overload, plus an interceptor that resends a
     * request while the answer is not 2xx, up to retryTimes extra times. retryTimes 2 allows at
     * most three attempts, and 0 means exactly one. Exceptions such as timeouts are not retried;
     * they pass straight up.
     */
    public static OkHttpClient createCustomHttpClient(long timeout, int retryTimes) {
        final HttpsUtils.SSLParams sslParams = HttpsUtils.getSslSocketFactory();
        // The retry interceptor is added last, so it runs innermost. Headers are therefore built
        // once per call rather than once per attempt, and HttpErrorLogInterceptor sees only the
        // final response.
        return new OkHttpClient.Builder().connectTimeout(timeout, TimeUnit.MILLISECONDS)
            .readTimeout(timeout, TimeUnit.MILLISECONDS)
            .writeTimeout(timeout, TimeUnit.MILLISECONDS)
            .cookieJar(new OkHttpCookieHandler())
            .eventListenerFactory(com.pf.devops.nettrace.NetTraceEventListener.FACTORY)
            .hostnameVerifier(new HostnameVerifier() {
                @Override
                public boolean verify(String hostname, SSLSession session) {
                    return HttpsURLConnection.getDefaultHostnameVerifier().verify(hostname, session);
                }
            })
            .sslSocketFactory(sslParams.sSLSocketFactory, sslParams.trustManager)
            .addInterceptor(new HttpErrorLogInterceptor())
            .addInterceptor(new Interceptor() {
                @Override
                public Response intercept(Chain chain) throws IOException {
                    Request request = chain.request().newBuilder().headers(createHeaders(chain.request().url().toString()))
                        .build();
                    LeomaLogInfo.getInstance().addLogAtMessageLevel(LeomaLogInfo.Status.NETWORK, request.url().toString(), null);
                    return chain.proceed(request);
                }
            })
            .addInterceptor(new Interceptor() {
                @Override
                public Response intercept(Chain chain) throws IOException {

                    Request request = chain.request();
                    Response response = chain.proceed(request);
                    int tryCount = 0;
                    // Example with retryTimes 1: a 500 followed by a 200 returns the 200, and two
                    // 500s return the second 500.
                    while (!response.isSuccessful() && tryCount < retryTimes) {
                        tryCount++;
                        // the failed response must be released before the request is sent again
                        response.close();
                        response = chain.proceed(request);
                    }
                    return response;
                }
            }).build();
    }

    /**
     * The token argument and the push token are sent as separate form fields. When
     * CorpConfig.PUSH_TOKEN is empty, the global device number is sent as push_token instead. The
     * reply body is only logged, on success and on error.
     */
    public static void bindPushToken(String token) {
        String push_token = CorpConfig.PUSH_TOKEN;
        if (TextUtils.isEmpty(push_token)) {
            push_token = CorpConfig.GLOBAL_DEVICE_NO;
        }
        ((PostRequest<String>) ((PostRequest<String>) ((PostRequest<String>) ((PostRequest<String>) ((PostRequest<String>) OkGo.<String>post(HttpUtils.apiToAbsLocation("/Account/BindDevice"))
            .params("push_token", push_token, new boolean[0]))
            .params("identifier", CorpConfig.appContext.getPackageName(), new boolean[0]))
            .params("platform", "android", new boolean[0]))
            .params("token", token, new boolean[0]))
            .params("language", Config.SYSTEM_LANGUAGE.toUpperCase(), new boolean[0]))
            .execute(new StringCallback() {
                @Override
                public void onError(com.lzy.okgo.model.Response<String> response) {
                    super.onError(response);
                    CorpLog.d("ContentValues", response.body());
                }

                @Override
                public void onSuccess(com.lzy.okgo.model.Response<String> response) {
                    CorpLog.d("ContentValues", response.body());
                }
            });
    }

    //convert google lat, lng to aMap lat, lng
    public static void convertGoogleToAMap(double lat, double lng, StringCallback callback) {
        // Longitude is passed before latitude, so the placeholders of googleConvertURL are filled
        // in that order. The caller's callback receives the reply directly.
        OkGo.<String>get(String.format(CorpConfig.googleConvertURL, lng, lat))
            .execute(callback);
    }

    /**
     * 创建通用请求头
     *
     * @return headParams
     */
    private static HttpParams createCVHeader(int filterSites) {
        // Collects device type, app version, device number, package, screen size and language
        // together with filterSites into OkGo parameters. The Math.random() value makes each set
        // differ between calls.
        HttpParams headParams = new HttpParams();
        headParams.put("deviceType", "Android", new boolean[0]);
        headParams.put("versionName", DeviceUtils.getVersionName(), new boolean[0]);
        headParams.put("deviceNumber", AppUtils.getDeviceNO(CorpConfig.appContext), new boolean[0]);
        headParams.put("appIdentifier", DeviceUtils.getPackageName(), new boolean[0]);
        headParams.put("width", "" + DeviceUtils.getDisplayWidth(), new boolean[0]);
        headParams.put("height", "" + DeviceUtils.getDisplayHeight(), new boolean[0]);
        headParams.put("language", Config.CURRENT_LANGUAGE.toUpperCase(), new boolean[0]);
        headParams.put("n", "" + Math.random(), new boolean[0]);
        headParams.put("filterSites", filterSites, new boolean[0]);
        return headParams;
    }

    /**
     * Builds the header set that the client interceptors put on every request. If encoding the
     * device-number-plus-time value throws, the ctripecName header is left out and the other
     * headers are still added. Referer is always the production URL.
     */
    public static Headers createHeaders(String url) {
        Headers.Builder builder = new Headers.Builder();
        try {
            // Example: device number D at time 1700000000000 gives the encoded form of
            // "D+1700000000000", so the value changes every millisecond.
            builder.add("ctripecName", EncryptUtils.encode(CorpConfig.GLOBAL_DEVICE_NO + '+' + System.currentTimeMillis()));
        } catch (Exception e) {
            e.printStackTrace();
        }
        builder.add("devicInfoStr", DeviceUtils.getDevString(CorpConfig.appContext));
        builder.add("versionCode", "" + DeviceUtils.getVersionCode(CorpConfig.appContext));
        builder.add("versionName", DeviceUtils.getVersionName());
        builder.add("User-Agent", AppUtils.getCommonUA());
        builder.add("token", CookieUtils.getTokenValue());
        getReferer();
        builder.add("Referer", CorpConfig.PRODUCTION_URL);
        return builder.build();
    }

    /**
     * Returns the URL of the web view that CorpEngine reports as current, or null when there is
     * none.
     */
    private static String getReferer() {
        WebViewComponent component = CorpEngine.getInstance().currentWebView();
        if (component == null) {
            return null;
        }
        return component.getUrl();
    }

    /**
     * 把http地址替换成https地址
     */
    public static String replaceProtocolToHttps(String url) {
        if (!TextUtils.isEmpty(url) && url.startsWith("http://")) {
            url = url.replaceFirst("http", "https");
        }
        return url;
    }

    /**
     * 上传崩溃错误日志
     *
     * @param contentMap 内容Map
     */
    public static String uploadExceptionLog(Map contentMap) {
        // Sends contentMap as a URL-encoded form POST and returns the response text, or null when
        // an IOException occurs. Other runtime exceptions are not caught, such as the one a null
        // key or value in the map raises.
        HttpsURLConnection conn = null;
        URL url = null;
        String returnData = null;
        try {
            // Keys are written as they are and only values are URL-encoded. Example: entries a="x
            // y" and b="1" give "a=x+y&b=1" once the trailing ampersand is removed. Iteration
            // order of the map decides field order.
            StringBuffer param = new StringBuffer();
            for (Map.Entry entry : (Set<Map.Entry>) contentMap.entrySet()) {
                param.append(entry.getKey().toString());
                param.append("=");
                param.append(URLEncoder.encode(entry.getValue().toString(), "UTF-8"));
                param.append("&");
            }
            if (param.length() > 0) {
                param.deleteCharAt(param.length() - 1);
            }
            url = new URL(CorpConfig.secureAddress(HttpUtils.apiToAbsLocation("basicData/appPrintLog")));
            try {
                // Installs an SSL context built on the platform default trust store as the
                // process-wide default for HttpsURLConnection, which affects every later
                // connection of that type. Any failure in this block is ignored, and the existing
                // defaults stay in place.
                TrustManagerFactory trustManagerFactory = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
                trustManagerFactory.init((KeyStore) null);
                TrustManager[] trustManagers = trustManagerFactory.getTrustManagers();
                SSLContext sc = SSLContext.getInstance("TLS");
                sc.init(null, trustManagers, new SecureRandom());
                HttpsURLConnection.setDefaultSSLSocketFactory(sc.getSocketFactory());
                // keep the verifier that was in place, the new default must not fall back to itself
                final HostnameVerifier previousVerifier = HttpsURLConnection.getDefaultHostnameVerifier();
                HttpsURLConnection.setDefaultHostnameVerifier(new HostnameVerifier() {
                    @Override
                    public boolean verify(String hostname, SSLSession session) {
                        return previousVerifier.verify(hostname,
                            session);
                    }
                });
            } catch (Exception e) {
            }
            conn = (HttpsURLConnection) url.openConnection();
            conn.setRequestMethod("POST");
            // Connecting and reading each time out after ten seconds.
            conn.setConnectTimeout(10 * 1000);
            conn.setReadTimeout(10 * 1000);
            conn.setDoOutput(true);
            // getBytes uses the platform default charset, which matters only for the raw keys
            // because the values are already percent-encoded.
            byte[] tmp = param.toString().getBytes();
            conn.getOutputStream().write(tmp, 0, tmp.length);
            conn.getOutputStream().flush();
            conn.getOutputStream().close();
            InputStream input = conn.getInputStream();
            BufferedReader responseReader = new BufferedReader(new InputStreamReader(input,
                "UTF-8"));
            String readLine = responseReader.readLine();
            StringBuffer responseBuffer = new StringBuffer();
            String lineSeparator = System.getProperty("line.separator");
            // Each line is followed by the system line separator, so a non-empty result always
            // ends with one, whatever line breaks the server used.
            while (readLine != null) {
                responseBuffer.append(readLine);
                responseBuffer.append(lineSeparator);
                readLine = responseReader.readLine();
            }
            //处理返回的数据
            returnData = responseBuffer.toString();
            responseReader.close();
            input.close();
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            // disconnect runs on success and failure alike and releases the connection.
            if (conn != null) {
                conn.disconnect();
            }
        }
        return returnData;
    }
}
