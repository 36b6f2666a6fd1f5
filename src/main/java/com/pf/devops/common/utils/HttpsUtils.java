package com.pf.devops.common.utils;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.security.KeyManagementException;
import java.security.NoSuchAlgorithmException;
import java.security.SecureRandom;
import java.util.Locale;
import java.util.Map;

import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLContext;

/**
 * @describe HttpURLConnection工具类
 */
public final class HttpsUtils {

    private static final int TIMEOUT_MS = 30 * 1000;

    private HttpsUtils() {
        throw new UnsupportedOperationException("u can't instantiate me...");
    }

    public static boolean isHttps(String url) {
        return url != null && url.trim().toLowerCase(Locale.ROOT).startsWith("https://");
    }

    /**
     * An https connection over a TLS context that trusts the platform's certificate authorities.
     */
    public static HttpURLConnection initHttps(String url, String method, Map<String, String> headers)
            throws IOException, NoSuchAlgorithmException, KeyManagementException {
        SSLContext sslContext = SSLContext.getInstance("TLS");
        sslContext.init(null, null, new SecureRandom());
        HttpsURLConnection connection = (HttpsURLConnection) new URL(url).openConnection();
        connection.setSSLSocketFactory(sslContext.getSocketFactory());
        setUp(connection, method, headers);
        return connection;
    }

    public static HttpURLConnection initHttp(String url, String method, Map<String, String> headers) throws IOException {
        HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
        setUp(connection, method, headers);
        return connection;
    }

    /**
     * Sets the method and timeouts, opens the connection for output except for GET, and adds the
     * headers; a header with a null name or value is left out.
     */
    private static void setUp(HttpURLConnection connection, String method, Map<String, String> headers) throws IOException {
        connection.setRequestMethod(method);
        connection.setConnectTimeout(TIMEOUT_MS);
        connection.setReadTimeout(TIMEOUT_MS);
        connection.setUseCaches(false);
        connection.setDoInput(true);
        connection.setDoOutput(!"GET".equalsIgnoreCase(method));
        if (headers != null) {
            for (Map.Entry<String, String> header : headers.entrySet()) {
                if (header.getKey() != null && header.getValue() != null) {
                    connection.setRequestProperty(header.getKey(), header.getValue());
                }
            }
        }
    }

    /**
     * A form body "k1=v1&k2=v2", each key and value URL-encoded as UTF-8; a null value is sent
     * as "".
     */
    public static String map2Url(Map<String, String> params) {
        StringBuilder sb = new StringBuilder();
        try {
            for (Map.Entry<String, String> entry : params.entrySet()) {
                if (sb.length() > 0) sb.append('&');
                String value = entry.getValue() == null ? "" : entry.getValue();
                sb.append(URLEncoder.encode(entry.getKey(), "UTF-8"))
                        .append('=')
                        .append(URLEncoder.encode(value, "UTF-8"));
            }
        } catch (UnsupportedEncodingException e) {
            throw new IllegalStateException(e);
        }
        return sb.toString();
    }
}
