/*
 * Shows the service agreement or privacy policy. The URL from the intent loads while the WebView
 * stays hidden behind a loading label. Once the page finishes, a script is run repeatedly until it
 * returns the inner HTML of the first clause or article container that holds a heading. That JSON
 * string result is decoded, the heading equal to the document title is removed, and the fragment
 * is rendered inside a styled template. If 20 attempts find nothing, a step throws, or the intent
 * lacks url or type, a bundled asset page is loaded instead. mContentExtracted, once set, stops
 * new polling and further fallbacks.
 */
package com.selvetix.htkjtrip.ui.activity;

import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.graphics.Bitmap;
import android.net.http.SslError;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.webkit.SslErrorHandler;
import android.webkit.ValueCallback;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.selvetix.htkjtrip.corpfoundation.logger.CorpLog;
import com.travel.crec.android.R;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONArray;
import org.json.JSONException;

/**
 * 服务协议 / 隐私条款
 */
public class ComWebViewActivity extends AppCompatActivity {
    private WebView mWebView;

    private ImageView mTitleBack;
    private TextView mTitleTxt;
    private TextView mTvLoading;
    /**
     * serviceAgreement or privacyPolicy picks the title, the heading filter and the fallback page;
     * any other value gets no title, no filtering and the privacy fallback.
     */
    private String type;

    // 是否已提取到内容或已加载本地兜底页面
    private boolean mContentExtracted = false;

    /**
     * 解码中文
     */
    private String decodeJsonString(String value) {
        // evaluateJavascript returns its result as a JSON string literal with quotes, so anything
        // shorter than two characters cannot hold one and yields an empty string.
        if (value == null || value.length() < 2) return "";
        try {
            // 包装成数组格式再解析
            JSONArray array = new JSONArray("[" + value + "]");
            return array.getString(0);
        } catch (JSONException e) {
            CorpLog.d("ComWebView", "JSON parse failed, fallback to manual decode");
            try {
                String content = value;
                if (content.startsWith("\"") && content.endsWith("\"")) {
                    content = content.substring(1, content.length() - 1);
                }
                Pattern pattern = Pattern.compile("\\\\u([0-9a-fA-F]{4})");
                Matcher matcher = pattern.matcher(content);
                StringBuffer buffer = new StringBuffer();
                while (matcher.find()) {
                    char ch = (char) Integer.parseInt(matcher.group(1), 16);
                    matcher.appendReplacement(buffer, Matcher.quoteReplacement(String.valueOf(ch)));
                }
                matcher.appendTail(buffer);
                return buffer.toString()
                        .replace("\\\"", "\"")
                        .replace("\\n", "\n")
                        .replace("\\/", "/")
                        .replace("\\\\", "\\");
            } catch (Exception ex) {
                CorpLog.e("ComWebView", "manual decode also failed", ex);
                // If this also fails the raw value is returned, quotes included.
                return value;
            }
        }
    }

    /**
     * 过滤标题：
     * 删除标题标签及残留的标题文字
     */
    private String filterTitle(String html) {
        try {
            String targetTitle = null;
            // Only the two known document types have a title to strip.
            if ("serviceAgreement".equals(type)) {
                targetTitle = "示例出行服务协议";
            } else if ("privacyPolicy".equals(type)) {
                targetTitle = "示例出行隐私政策";
            }
            // 非协议类型不做过滤
            if (targetTitle == null) {
                return html;
            }

            // 只匹配 h1/h2/h3 标题标签，绝不动正文段落
            Pattern headingPattern = Pattern.compile(
                    "(?i)<h[1-3][^>]*>([\\s\\S]*?)</h[1-3]>");
            // The lazy group ends at the first closing h1 to h3 tag, so each match is one heading.
            // Inner tags and all whitespace are removed before comparing, so a title split across
            // spans or lines still matches.
            Matcher m = headingPattern.matcher(html);

            StringBuffer sb = new StringBuffer();
            while (m.find()) {
                String inner = m.group(1);
                // 只看纯文字内容是否等于标题
                String plainText = inner.replaceAll("<[^>]+>", "")
                        .replaceAll("\\s+", "");
                // Headings that do not match are kept, because the next appendReplacement or
                // appendTail copies the text since the last replacement.
                if (plainText.equals(targetTitle)) {
                    // 精准删除这一个标题标签
                    m.appendReplacement(sb, "");
                }
            }
            m.appendTail(sb);

            // 二次保险：删除清洗后可能残留的纯文字标题行（段落里的标题文字）
            html = sb.toString();
            // This removes only paragraphs or lines whose entire text is the title; body text that
            // mentions the title is kept.
            html = html.replaceAll("(?im)<p[^>]*>\\s*" + Pattern.quote(targetTitle) + "\\s*</p>|^\\s*"
                    + Pattern.quote(targetTitle) + "\\s*$", "");

            return html;

        } catch (Exception e) {
            // On any failure the current html is returned so the page can still be shown.
            CorpLog.e("ComWebView", "filterTitle error", e);
            return html;
        }
    }

    /**
     * 加载本地assets兜底页面
     */
    private void loadLocalFallback() {
        // The flag makes the fallback run at most once, and setting it before loading stops the
        // asset page's onPageFinished from starting a poll.
        if (mContentExtracted) return;
        mContentExtracted = true;

        String localPage;
        // Every type other than serviceAgreement, including null, gets the privacy page.
        if ("serviceAgreement".equals(type)) {
            localPage = "serve.html";
        } else {
            localPage = "privacy.html";
        }

        CorpLog.d("ComWebView", "loadLocalFallback: " + localPage);
        try {
            mWebView.loadUrl("file:///android_asset/" + localPage);
        } catch (Exception e) {
            CorpLog.e("ComWebView", "loadLocalFallback error", e);
        } finally {
            // The finally block reveals the WebView and hides the label even if loadUrl throws.
            mTvLoading.setVisibility(View.GONE);
            mWebView.setVisibility(View.VISIBLE);
        }
    }

    /**
     * 轮询提取内容（最多20次，每次间隔300ms）
     */
    private void pollAndExtract(final WebView view, final int attempt) {
        // Attempts count from 0, so at most 20 scripts run with 300 ms gaps, about 5.7 s of
        // waiting plus script time before the fallback.
        final int MAX_ATTEMPTS = 20;
        if (attempt >= MAX_ATTEMPTS) {
            CorpLog.e("ComWebView", "pollAndExtract timeout, load local fallback");
            loadLocalFallback();
            return;
        }

        // 依次查找 .m-Clause / .clause / article 容器，容器内有标题时返回其 innerHTML
        String script =
                "(function() {" +
                        "  var a = document.querySelector('.m-Clause') || document.querySelector('.clause') || document.querySelector('article');" +
                        "  if (!a) return '';" +
                        "  var h = a.querySelector('h1') || a.querySelector('h2') || a.querySelector('h3');" +
                        "  if (!h) return '';" +
                        "  return a.innerHTML;" +
                        "})()";

        try {
            view.evaluateJavascript(script, new ValueCallback<String>() {
                @Override
                public void onReceiveValue(String rawValue) {
                    try {
                        // An empty JS string arrives as two quote characters and a missing result
                        // as null; four characters or fewer counts as nothing found and triggers a
                        // retry.
                        if (rawValue == null || rawValue.equals("null") || rawValue.length() <= 4) {
                            // 当前尝试没提取到内容，继续轮询
                            CorpLog.d("ComWebView", "pollAndExtract attempt " + attempt + " empty, retrying...");
                            // The callback runs on the UI thread, so this Handler posts the next
                            // attempt there, with attempt incremented.
                            new Handler().postDelayed(new Runnable() {
                                @Override
                                public void run() {
                                    pollAndExtract(view, attempt + 1);
                                }
                            }, 300);
                            return;
                        }

                        // 提取成功
                        mContentExtracted = true;
                        CorpLog.d("ComWebView", "pollAndExtract success at attempt " + attempt + ", value length=" + rawValue.length());

                        // 解码
                        String articleHtml = decodeJsonString(rawValue);
                        // 标题过滤
                        articleHtml = filterTitle(articleHtml);
                        // 替换并展示
                        showCleanHtml(articleHtml);

                    } catch (Exception e) {
                        CorpLog.e("ComWebView", "onReceiveValue error", e);
                        loadLocalFallback();
                    }
                }
            });
        } catch (Exception e) {
            CorpLog.e("ComWebView", "pollAndExtract error", e);
            loadLocalFallback();
        }
    }

    /**
     * loadDataWithBaseURL展示干净HTML
     */
    private void showCleanHtml(String articleHtml) {
        try {
            CorpLog.d("ComWebView", "showCleanHtml, articleHtml length=" + (articleHtml != null ? articleHtml.length() : 0));

            mTvLoading.setVisibility(View.GONE);
            mWebView.setVisibility(View.VISIBLE);

            // Only the extracted fragment is embedded, in a fixed template with its own viewport
            // and typography, so the source page's styles and scripts are not carried over.
            String html = "<!DOCTYPE html><html><head>" +
                    "<meta charset='UTF-8'>" +
                    "<meta name='viewport' content='width=device-width,initial-scale=1.0,maximum-scale=1.0,user-scalable=no'>" +
                    "<style>" +
                    "body{margin:0;padding:16px;font-family:-apple-system,Helvetica,sans-serif;" +
                    "font-size:15px;color:#333;line-height:1.8;-webkit-text-size-adjust:100%;} " +
                    "h1{font-size:18px;font-weight:bold;color:#1a1a1a;margin:0 0 12px;padding:0;} " +
                    "h2{font-size:16px;font-weight:bold;color:#1a1a1a;margin:16px 0 8px;padding:0;} " +
                    "p{margin:0 0 10px;text-align:justify;word-break:break-all;} " +
                    "strong,b{font-weight:bold;} " +
                    "ul,ol{margin:8px 0;padding-left:24px;} " +
                    "li{margin:4px 0;} " +
                    "table{width:100%;border-collapse:collapse;margin:10px 0;font-size:14px;} " +
                    "th,td{border:1px solid #ddd;padding:8px 6px;text-align:left;word-break:break-all;} " +
                    "th{background:#f5f5f5;font-weight:bold;} " +
                    "a{color:#20A8FE;text-decoration:none;} " +
                    "</style></head><body>" +
                    articleHtml +
                    "</body></html>";

            mWebView.loadDataWithBaseURL(null, html, "text/html", "UTF-8", null);

        } catch (Exception e) {
            CorpLog.e("ComWebView", "showCleanHtml error", e);
            loadLocalFallback();
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The layout supplies its own back button and title, so the framework action bar is
        // hidden.
        getSupportActionBar().hide();
        setContentView(R.layout.activity_com_web_view);
        mWebView = findViewById(R.id.comWeb);
        mTvLoading = findViewById(R.id.tvLoading);
        mTitleBack = findViewById(R.id.titleBack);
        mTitleTxt = findViewById(R.id.titleTxt);
        mTitleBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        WebSettings webSettings = mWebView.getSettings();
        webSettings.setJavaScriptEnabled(true);
        webSettings.setDomStorageEnabled(true);
        webSettings.setCacheMode(WebSettings.LOAD_NO_CACHE);
        // Chrome远程调试（Chrome地址栏：chrome://inspect）
        WebView.setWebContentsDebuggingEnabled((getApplicationInfo().flags & ApplicationInfo.FLAG_DEBUGGABLE) != 0);

        // 关键：默认隐藏WebView，用loading把真实页面盖住
        // evaluateJavascript提取到真实内容后再显示
        mWebView.setVisibility(View.INVISIBLE);
        mTvLoading.setVisibility(View.VISIBLE);

        mWebView.setWebViewClient(new WebViewClient() {

            @Override
            public void onPageFinished(WebView view, String url) {
                super.onPageFinished(view, url);
                CorpLog.d("ComWebView", "onPageFinished: " + url + " progress=" + mWebView.getProgress());
                // 页面加载完成且尚未提取内容时开始轮询
                if (mWebView.getProgress() == 100 && !mContentExtracted) {
                    pollAndExtract(view, 0);
                }
            }

            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                super.onPageStarted(view, url, favicon);
                CorpLog.d("ComWebView", "onPageStarted: " + url);
            }

            @Override
            public void onReceivedSslError(WebView view, SslErrorHandler handler, SslError error) {
                // Certificate errors are never bypassed; the request is always cancelled.
                CorpLog.w("ComWebView", "onReceivedSslError: " + (error != null ? error.toString() : "null"));
                if (handler != null) {
                    handler.cancel();
                }
            }

            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                CorpLog.d("ComWebView", "shouldOverrideUrlLoading: " + url);
                // Every navigation is loaded inside this same WebView, and returning true stops
                // the default handling.
                view.loadUrl(url);
                return true;
            }
        });

        try {
            Intent intent = getIntent();
            String url = intent.getStringExtra("url");
            type = intent.getStringExtra("type");
            CorpLog.d("ComWebView", "loadUrl: " + url);
            // Without both extras there is nothing to extract, so the bundled page is shown at
            // once; a non-null type still chooses which one.
            if (type == null || url == null) {
                CorpLog.e("ComWebView", "intent extra missing, load local fallback");
                loadLocalFallback();
                return;
            }
            // Any other type leaves the title text from the layout.
            if (type.equals("serviceAgreement")) {
                mTitleTxt.setText("服务协议");
            } else if (type.equals("privacyPolicy")) {
                mTitleTxt.setText("隐私条款");
            }
            mWebView.loadUrl(url);
        } catch (Exception e) {
            CorpLog.e("ComWebView", "onCreate error", e);
            loadLocalFallback();
        }
    }
}
