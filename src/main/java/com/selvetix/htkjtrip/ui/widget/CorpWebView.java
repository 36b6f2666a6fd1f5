/*
 * Hosts the app's web pages in a WebView subclass. It fetches the main HTML document itself, puts
 * the Leoma bridge scripts in front of it, and hands special URLs to native intents, the Alipay
 * SDK or the Leoma dispatcher; these include dialing, map and store links, payment pages, app
 * schemes and leomacmd commands. loadUrl and postUrl record the target in originLoadUrl, loadUrl
 * and redirectUrl, and shouldInterceptRequest runs off the UI thread and serves only the request
 * that matches that target, passing every other request to the default handling. The page
 * callbacks drive PageStatus, the splash and loading listeners, the back-button text and the error
 * page, while CorpWebViewHandler carries pay results and reload or error-page requests back to the
 * view's thread. For geolocation, the host FragmentActivity should call
 * initLocationPermissionLauncher early; without a launcher, a prompt falls back to PermissionUtil
 * and a page reload.
 */
package com.selvetix.htkjtrip.ui.widget;

import android.Manifest;
import android.animation.ObjectAnimator;
import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Rect;
import android.net.Uri;
import android.net.http.SslError;
import android.os.Build;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewTreeObserver;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.view.animation.DecelerateInterpolator;
import android.webkit.ConsoleMessage;
import android.webkit.CookieManager;
import android.webkit.CookieSyncManager;
import android.webkit.GeolocationPermissions;
import android.webkit.JsResult;
import android.webkit.SslErrorHandler;
import android.webkit.ValueCallback;
import android.webkit.WebBackForwardList;
import android.webkit.WebChromeClient;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebResourceResponse;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Toast;

import androidx.activity.result.ActivityResultCallback;
import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.contract.ActivityResultContracts;
import androidx.fragment.app.FragmentActivity;

import com.alipay.sdk.app.H5PayCallback;
import com.alipay.sdk.app.PayTask;
import com.alipay.sdk.util.H5PayResultModel;
import com.selvetix.htkjtrip.config.CorpConfig;
import com.selvetix.htkjtrip.config.CorpEngine;
import com.selvetix.htkjtrip.corpfoundation.base.Config;
import com.selvetix.htkjtrip.corpfoundation.base.CorpContextHolder;
import com.selvetix.htkjtrip.corpfoundation.base.CorpTaskDispatcher;
import com.selvetix.htkjtrip.corpfoundation.base.Env;
import com.selvetix.htkjtrip.corpfoundation.listener.OnLoadWVErrorListener;
import com.selvetix.htkjtrip.corpfoundation.listener.OnLoadingDisplayListener;
import com.selvetix.htkjtrip.corpfoundation.logger.CorpLog;
import com.selvetix.htkjtrip.corpfoundation.logger.LeomaLogInfo;
import com.selvetix.htkjtrip.corpfoundation.logger.LogInfo;
import com.selvetix.htkjtrip.corpfoundation.logger.WebViewLogger;
import com.selvetix.htkjtrip.corpfoundation.permission.IPermissionCallBack;
import com.selvetix.htkjtrip.corpfoundation.permission.PermissionUtil;
import com.selvetix.htkjtrip.corpfoundation.permission.RationaleType;
import com.selvetix.htkjtrip.corpfoundation.ui.IOSConfirm;
import com.selvetix.htkjtrip.corpfoundation.utils.DeviceUtils;
import com.selvetix.htkjtrip.leoma.Leoma;
import com.selvetix.htkjtrip.leoma.LeomaInterface;
import com.selvetix.htkjtrip.leoma.WebViewOperationDelegate;
import com.selvetix.htkjtrip.leoma.model.LeomaInteractionBean;
import com.selvetix.htkjtrip.model.dto.PageStatus;
import com.selvetix.htkjtrip.model.event.HideSplashEvent;
import com.selvetix.htkjtrip.model.handler.WebviewReloadOptimize;
import com.selvetix.htkjtrip.model.protocol.NaviBarUpdateBackListener;
import com.selvetix.htkjtrip.model.protocol.OnNoNetRetryListerner;
import com.selvetix.htkjtrip.ui.activity.WebViewActivity;
import com.selvetix.htkjtrip.util.AppUtils;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.lzy.okgo.OkGo;
import com.lzy.okgo.convert.StringConvert;
import com.lzy.okgo.model.Response;
import com.travel.crec.android.R;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.lang.ref.WeakReference;
import java.net.URL;
import java.net.URLDecoder;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import okhttp3.Cookie;
import okhttp3.MediaType;

import org.apache.commons.io.IOUtils;
import org.greenrobot.eventbus.EventBus;
import org.json.JSONObject;

/**
 * Implements WebViewOperationDelegate so the LeomaInterface built in the constructor can reach
 * executeJS, the frame title, the JS back method and the page loaders through this view.
 */
public class CorpWebView extends WebView implements WebViewOperationDelegate {

    private static final String TAG = CorpWebView.class.getSimpleName();

    /**
     * Message codes that CorpWebViewHandler maps to reload() and showErrorPage(). The same handler
     * is passed to WebviewReloadOptimize in the constructor, so messages it sends with these codes
     * reach those two methods.
     */
    public static final int RELOAD = 0;
    public static final int SHOW_ERROR_PAGE = 1;
    /**
     * Message code for the result of the background pay thread; 1001 keeps it apart from RELOAD
     * (0) and SHOW_ERROR_PAGE (1), which share the same handler.
     */
    private final static int SDK_PAY_FLAG = 1001;
    private OnLoadWVErrorListener mLoadErrorListener;
    private OnLoadingDisplayListener mLoadingDisplayListener;
    /**
     * Last non-javascript URL given to loadUrl or postUrl. It is the fallback match target when
     * loadUrl has been cleared, it gates the replay of the POST body, and it goes into the
     * load-failure log.
     */
    private String originLoadUrl;
    /**
     * Page state shared by the start, finish and error callbacks; every access below holds its
     * monitor, and the result code of pageFinish decides whether the retry mask or the normal
     * finish path runs.
     */
    private PageStatus statusHandler = new PageStatus();
    /**
     * Cleared when a page starts and set once a stylesheet, script or image loads; onPageFinished
     * hides the splash only when it is true and no console error was seen.
     */
    private boolean isLoadResource;
    private String redirectUrl;
    /**
     * True only after postUrl; loadUrl clears it. While it is true, reload() replays the stored
     * body and shouldInterceptRequest sends a POST for the original URL.
     */
    private boolean isPostMethod;
    public String userAgent;
    /**
     * Set once an injected document has been returned; nothing in this class clears it, so after
     * the first injection onLoadResource treats every later resource as post-injection.
     */
    private boolean isFinishInject;
    private String frameTitle;
    /**
     * Cleared at each page start and set by onConsoleMessage when the bridge global is missing;
     * while true, onPageFinished leaves the splash and mask in place.
     */
    private boolean isReceivedError;
    private NaviBarUpdateBackListener listener;
    private byte[] postData;
    /**
     * Name of a page-provided JS function that onBackPressed calls as name() instead of going back
     * in history; cleared when a page with ".htm" in its URL starts.
     */
    private String jsBackMethod;
    /**
     * Seconds since the epoch at the last retry tap; onReceivedError compares it with the current
     * time to choose how long the splash waits before resetting.
     */
    private long timeStamp;
    private IOSConfirm jsAlert;
    private Context ctx;
    /**
     * URL of the document the next intercept should serve. It is written from the UI callbacks and
     * read in shouldInterceptRequest on another thread, and onPageFinished empties it once that
     * page finishes.
     */
    private String loadUrl;
    private String returnUrlXieCheng;
    private List<Cookie> lastCookieList;
    /**
     * Previous visible window height in pixels, starting at the full screen height; the keyboard
     * listener compares each new layout with it to tell a keyboard opening from one closing.
     */
    private int currentHeight = Config.ScreenHeight;
    /**
     * How far the view was lifted for the keyboard, kept so the closing animation can run the same
     * distance back down.
     */
    private float scrollSize = 0.0f;
    private float touchY = 0.0f;
    /**
     * Created on the constructing thread's looper, normally the UI thread, so posting to it moves
     * pay results and reload or error requests onto that thread.
     */
    public Handler handler = new CorpWebViewHandler(this);
    /**
     * Order id cut from the last intercepted SDK pay URL and added to the payTransfer URL once the
     * pay result arrives.
     */
    private String orderId = "";
    /**
     * 是否正在申请定位权限，防止重复申请（但不影响拒绝后的再次申请）
     */
    private boolean isRequestingGeolocationPermission = false;
    /**
     * 是否已显示过定位权限Toast，防止重复弹出
     */
    private boolean hasShownLocationToast = false;
    /**
     * 上次显示定位Toast的时间，用于限流
     */
    private long lastLocationToastTime = 0;
    /**
     * Toast限流间隔（毫秒）
     */
    private static final long LOCATION_TOAST_COOLDOWN_MS = 10000;

    /**
     * WebView定位权限申请launcher
     */
    private androidx.activity.result.ActivityResultLauncher<String> locationPermissionLauncher;
    /**
     * 待处理的geolocation权限回调
     */
    private android.webkit.GeolocationPermissions.Callback pendingGeoCallback;
    /**
     * 待处理的geolocation origin
     */
    private String pendingGeoOrigin;

    /**
     * 权限被拒绝的时间戳，用于冷却期控制
     */
    private long lastLocationDenyTime = 0;
    /**
     * 拒绝权限后的冷却期（毫秒），冷却期内不再申请权限
     */
    private static final long LOCATION_DENY_COOLDOWN_MS = 30000;

    /**
     * 是否成功唤起了第三方应用（如微信/支付宝）
     */
    private boolean isWxAppWaked = false;

    /**
     * Reload helper shared with handler; the client callbacks reset it on navigation, finish and
     * error, and onDestroy unregisters its receiver.
     */
    private WebviewReloadOptimize reloadOpt = null;

    /**
     * Steps run in a fixed order: register the bridge, hide the scrollbars, hook keyboard layout,
     * capture the default user agent, apply settings, then install the clients.
     */
    public CorpWebView(Context context) {
        super(context);
        this.ctx = context;

        initJSInterface();

        setHorizontalScrollBarEnabled(false);
        setVerticalScrollBarEnabled(false);

        dispatchKeyBoardEvent();

        // Read before setSettings overwrites the user agent, so CorpConfig.webViewVersion keeps
        // the stock WebView string; it is stored only the first time, while the config value is
        // still empty.
        String ua=getSettings().getUserAgentString();
        if(!TextUtils.isEmpty(ua) && TextUtils.isEmpty(CorpConfig.webViewVersion)){
            CorpConfig.webViewVersion = ua;
        }
        setSettings();
        initWebViewClient();
        if (null == reloadOpt){
            // The client callbacks call reloadOpt without a null check; the constructor finishes
            // before any load can start, so it exists by the time they run.
            reloadOpt = new WebviewReloadOptimize(context, handler);
        }
    }

    /**
     * Returns true once some activity accepts ACTION_VIEW for the URL and sets isWxAppWaked. On
     * ActivityNotFoundException it shows message in a one-button dialog, unless message is empty,
     * and returns false, which from shouldOverrideUrlLoading lets the WebView try the URL itself.
     * Other exceptions are not caught here.
     */
    private boolean awakenThirdApp(String url, String message) {
        try {
            Intent intent = new Intent();
            intent.setAction(Intent.ACTION_VIEW);
            intent.setData(Uri.parse(url));
            getContext().startActivity(intent);
            // 标记已唤起第三方应用
            isWxAppWaked = true;
            return true;
        } catch (ActivityNotFoundException e) {
            e.printStackTrace();
            isWxAppWaked = false;//唤起第三方app失败
            if (!TextUtils.isEmpty(message)) {
                new IOSConfirm.Builder(getContext()).setMessage(message)
                        .setPositiveButton(getResources().getString(R.string.dialog_ok),
                                new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                dialog.dismiss();
                            }
                        })
                        .createAlert().show();
            }
            return false;
        }
    }

    /**
     * Turns a leomacmd host and its JSON query into a Leoma interaction. Example: host navi with
     * data {"a":1} calls AppNavigator.init_frame with the parsed object; hosts other than navi and
     * open_url are dropped. A malformed or missing JSON string throws, and the caller's catch
     * absorbs it.
     */
    private void dispatchHandler(String host, String data) {
        LeomaInteractionBean bean = new LeomaInteractionBean();
        String handler = "";
        if ("navi".equals(host)) {
            handler = "AppNavigator.init_frame";
        } else if ("open_url".equals(host)) {
            handler = "Business.open_url";
        }
        if (TextUtils.isEmpty(handler)) {
            return;
        }
        bean.setHandler(handler);
        bean.setInterAction(1);
        JsonObject params = new JsonParser().parse(data).getAsJsonObject();
        // Business.open_url takes the URL itself: leomacmd://open_url?{"url":"..."}.
        bean.setData("open_url".equals(host) ? params.get("url").getAsString() : params);
        Leoma.getInstance().LeomaInterActionDispatcher(bean, null);
    }

    /**
     * Lifts the page above the soft keyboard when the touched point would be covered. Example with
     * a 2000 px screen: the visible height drops to 1200 after a tap at y 1500, so scrollSize
     * becomes 800 and the view slides to -800; when the height returns to 2000, both differences
     * exceed 200 and it slides back to 0.
     */
    private void dispatchKeyBoardEvent() {
        this.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @TargetApi(Build.VERSION_CODES.HONEYCOMB)
            @Override
            public void onGlobalLayout() {
                // Only acts while the foreground activity is a WebViewActivity; any other
                // activity, or no activity, leaves the translation untouched.
                Activity activity = CorpEngine.currentActivity();
                if (activity == null) {
                    return;
                }
                if (!(activity instanceof WebViewActivity)) {
                    return;
                }
                if (DeviceUtils.getReleaseVersion().startsWith("4.0.4")) {
                    return;
                }
                ObjectAnimator animator;
                Rect rect = new Rect();
                CorpWebView.this.getWindowVisibleDisplayFrame(rect);
                // The local shadows the field: the local holds this pass's height and the field
                // still holds the previous one until the last line, so each pass compares with the
                // layout before it.
                int currentHeight = rect.height();
                // More than 200 px missing from the previous height means the keyboard was up; a
                // gain of over 200 px now means it closed, and scrollSize is cleared in either
                // case.
                if (Config.ScreenHeight - CorpWebView.this.currentHeight > 200) {//关键盘
                    if ((rect.height() - CorpWebView.this.currentHeight) > 200) {
                        animator = ObjectAnimator.ofFloat(getWebView(), "translationY",
                                new float[]{-(int) scrollSize, 0});
                        animator.setDuration(300);
                        animator.setInterpolator(new DecelerateInterpolator());
                        animator.start();
                    }
                    scrollSize = 0;
                } else if (touchY < rect.height() || rect.height() == Config.ScreenHeight) {

                } else {//弹出软键盘
                    // Reached only when the touch lies below the new visible bottom and the window
                    // is not full height; shifts under 200 px are ignored and scrollSize is set to
                    // 0.
                    scrollSize = CorpWebView.this.currentHeight - rect.height();
                    if (scrollSize < 200) {
                        scrollSize = 0;
                    } else {
                        animator = ObjectAnimator.ofFloat(getWebView(), "translationY",
                                new float[]{0, -(int) scrollSize});
                        animator.setDuration(300);
                        animator.setInterpolator(new AccelerateDecelerateInterpolator());
                        animator.start();
                    }
                }
                CorpWebView.this.currentHeight = currentHeight;
            }
        });
    }

    private void initJSInterface() {
        // Exposes LeomaInterface to page scripts as the global LeomaCore; it is registered before
        // any load so the first page already sees it.
        this.addJavascriptInterface(new LeomaInterface(this), "LeomaCore");
    }

    private void initWebViewClient() {
        setWebViewClient(new WebViewClient() {
            // Both onReceivedError overloads end here. The main document's failure shows the error
            // page, subresource failures are only logged, and a failure while the splash is
            // showing resets the splash instead.
            @Override
            public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
                CorpLog.e("onReceivedError", "url:" + failingUrl + ";" + "errorcode:" + errorCode + ";" + "description:" + description);
                // 高德地图scheme由shouldOverrideUrlLoading处理，这里不显示错误页面
                if (failingUrl.startsWith("androidamap://route")) {
                    // Route-scheme failures skip the reset, logging and page-state update, because
                    // shouldOverrideUrlLoading already handed those URLs to an app.
                    super.onReceivedError(view, errorCode, description, failingUrl);
                    return;
                }
                // Any other failure clears the reload state, logs against originLoadUrl rather
                // than the failing subresource, and marks the page failed under the status lock.
                reloadOpt.reset();
                LeomaLogInfo.getInstance().addLogAtMessageLevel(LeomaLogInfo.Status.LOADFAILED, originLoadUrl, "errorcode:" + errorCode + ";" + "description:" + description);
                LeomaLogInfo.getInstance().uploadLogInfo(LogInfo.Level.INFO, LogInfo.Type.MESSAGE, null);
                super.onReceivedError(view, errorCode, description, failingUrl);
                synchronized (statusHandler) {
                    statusHandler.pageError(failingUrl);
                }
                CorpLog.e("onReceivedError", "loadUrl=" + loadUrl + ", failingUrl=" + failingUrl);
                
                // 加载动画已在显示时重置它，否则在主页面加载失败时显示错误页面
                if (CorpSplashView.getInstance() != null && CorpSplashView.getInstance().isShowing()) {
                    CorpLog.e("onReceivedError", "CorpSplashView is already showing, resetting");
                    // The delay depends on how recent the last retry was. A retry at 100 s
                    // followed by an error at 101 s gives a span of 1 and a 2000 ms delay; with no
                    // retry yet, timeStamp is 0, the span is large and the delay is 0.
                    long timeSpan = Calendar.getInstance().getTimeInMillis() / 1000 - timeStamp;
                    CorpSplashView.getInstance().reset(timeSpan >= 2 ? 0 : 2000);
                } else {
                    CorpLog.e("onReceivedError", "failingUrl.equals(loadUrl)=" + failingUrl.equals(loadUrl));
                    // The exact-match test keeps image or script failures from replacing the whole
                    // page with the error mask.
                    if (failingUrl.equals(loadUrl)) {
                        showErrorPage();
                    }
                }
            }

            // Newer-API overloads forward to the String versions so the interception and routing
            // logic lives in one place.
            @TargetApi(Build.VERSION_CODES.LOLLIPOP)
            @Override
            public WebResourceResponse shouldInterceptRequest(WebView view,
                    WebResourceRequest request) {
                return shouldInterceptRequest(view, request.getUrl().toString());
            }

            @TargetApi(Build.VERSION_CODES.LOLLIPOP)
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, WebResourceRequest request) {
                return shouldOverrideUrlLoading(view, request.getUrl().toString());
            }

            // On newer API levels this overload fires for subresources as well as the main frame,
            // which is why the shared handler compares failingUrl with loadUrl.
            @TargetApi(Build.VERSION_CODES.M)
            @Override
            public void onReceivedError(WebView view, WebResourceRequest request,
                    WebResourceError error) {
                onReceivedError(view, error.getErrorCode(), error.getDescription().toString(), request.getUrl().toString());
            }

            // Runs on a WebView background thread. Only the request equal, ignoring case, to
            // loadUrl is fetched here and returned with the bridge scripts added; null or the
            // default response lets the WebView fetch a URL on its own.
            @Override
            public WebResourceResponse shouldInterceptRequest(WebView view, String url) {

                CorpLog.e(TAG, "shouldInterceptRequest():url=" + url);

                if (TextUtils.isEmpty(url)) {
                    return super.shouldInterceptRequest(view, url);
                }

                // loadUrl为空时回退到原始加载地址
                if (TextUtils.isEmpty(loadUrl)) {
                    // onPageFinished empties loadUrl after its page completes, so a later reload
                    // of that page is matched against originLoadUrl.
                    loadUrl = originLoadUrl;
                }
                // Requests starting with the mapi.alipay.com address are never intercepted, even
                // when they equal loadUrl.
                if (url.equalsIgnoreCase(loadUrl) && !url.startsWith("https://mapi.alipay.com")) {
                    CorpLog.e("shouldInterceptRequest", url);
                    String htmStr = null;

                    if (loadUrl.startsWith("file:///android_asset/")) {
                        String fileName = loadUrl.replace("file:///android_asset/", "");
                        InputStream stream = null;
                        try {
                            stream = CorpWebView.this.getContext().getAssets().open(fileName);
                            htmStr = IOUtils.toString(stream, "UTF-8");
                        } catch (IOException e) {
                            e.printStackTrace();
                        } finally {
                            IOUtils.closeQuietly(stream);
                        }
                    } else if (loadUrl.startsWith("file:///")) {
                        File file = new File(loadUrl.replace("file://", ""));
                        InputStream stream= null;
                        try {
                            stream = new FileInputStream(file);
                            htmStr = IOUtils.toString(stream, "UTF-8");
                        } catch (IOException e) {
                            e.printStackTrace();
                        } finally {
                            IOUtils.closeQuietly(stream);
                        }
                    } else {
                        // The fetch is synchronous and blocks this background thread; the body is
                        // sent only when a POST target is being loaded again, any other URL is
                        // fetched with GET, and retries are off.
                        try {
                            // POST请求带上请求体
                            Response<String> response = (isPostMethod && loadUrl.equals(originLoadUrl)
                                    ? OkGo.<String> post(loadUrl).upBytes(postData, MediaType.parse("application/x-www-form-urlencoded"))
                                    : OkGo.<String> get(loadUrl)).converter(new StringConvert())
                                    .retryCount(0).adapt().execute();
                            // A non-200 status returns null, so the WebView requests the URL a
                            // second time itself and shows whatever the server sends.
                            if (null != response && response.code() == 200){
                                // No prior response means no redirect happened, so the body
                                // belongs to loadUrl and can be served under it.
                                if (null == response.getRawResponse().priorResponse()){
                                    htmStr = response.body();
                                } else {
                                    if (response.getRawResponse().priorResponse().code() == 302) {
                                        // When a 302 landed somewhere else, the final URL is
                                        // loaded again on the UI thread; the unqualified loadUrl
                                        // call resolves to this class's override, which resets the
                                        // load fields. htmStr stays null, so this request returns
                                        // null.
                                        if (!response.getRawResponse().request().url().toString().equals(loadUrl)){
                                            // 302重定向到其他地址时，交给WebView重新加载
                                            CorpTaskDispatcher.runOnUIThread(new Runnable() {
                                                @Override
                                                public void run() {
                                                    loadUrl(response.getRawResponse().request().url().toString());
                                                }
                                            });
                                        } else {
                                            htmStr = response.body();
                                        }
                                    } else {
                                        htmStr = response.body();
                                    }
                                }
                            } else {
                                return null;
                            }
                        } catch (Exception e) {
                            // Any exception, such as a timeout or a bad URL, schedules the error
                            // page on the UI thread, and this request still returns null.
                            e.printStackTrace();
                            // IO请求失败，显示错误页面（WebView 只能在 UI 线程调用，此处为 IO 线程）
                            CorpTaskDispatcher.runOnUIThread(new Runnable() {
                                @Override
                                public void run() {
                                    showErrorPage();
                                }
                            });
                        }
                    }

                    // An empty or unread document is not injected; returning null hands the URL to
                    // the WebView unchanged.
                    if (TextUtils.isEmpty(htmStr)) {
                        return null;
                    }

                    // Removes the first exact "<!DOCTYPE html>" (15 characters) and writes it back
                    // at the very front, so the doctype stays first. Example: "<!DOCTYPE
                    // html><html>" becomes the doctype, the two script tags, then "<html>". Other
                    // spellings of the doctype are not matched and stay after the scripts.
                    int startIndex = htmStr.indexOf("<!DOCTYPE html>");
                    String tempHtm = startIndex < 0 ? htmStr
                            : htmStr.substring(0, startIndex) + htmStr.substring(startIndex + 15);

                    // Two scripts run before the page's own markup: the common bridge script, then
                    // the one for the current site.
                    String injectJs = Leoma.getInstance().getInjectJs();
                    String currentJs = Leoma.getInstance().getCurrentSiteInjectJs();
                    String injectStr = "<!DOCTYPE html>\r\n<script>" + injectJs + "</script>\r\n";
                    injectStr += "<script>" + currentJs + "</script>\r\n";
                    tempHtm = injectStr + tempHtm;

                    // The String's bytes use the platform charset, which is UTF-8 on Android and
                    // matches the declared encoding.
                    WebResourceResponse response = new WebResourceResponse("text/html", "utf-8",
                            new ByteArrayInputStream(tempHtm.getBytes()));
                    // Tells onLoadResource that an injected page is now loading, which lets it
                    // hide the loading indicator on the first resource.
                    isFinishInject = true;
                    return response;
                }

                return super.shouldInterceptRequest(view, url);
            }

            // Runs for each navigation the page starts. Branches are tested in order and the first
            // match wins; true means the URL was consumed natively, and false lets the WebView
            // load it.
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {

                CorpLog.d("CorpWebView", "shouldOverrideUrlLoading()" + url);

                // 新链接跳转时重置变量
                reloadOpt.reset();

                // Set before any branch, so the next intercept matches this navigation even when
                // the URL is then handed to another app.
                loadUrl = url;

                if (url.contains("tel:")) {
                    if (url.contains("tel://")) {
                        url = url.replace("tel://", "tel:");
                    }
                    ctx.startActivity(new Intent(Intent.ACTION_DIAL, Uri.parse(url)));
                    return true;
                } else if (url.startsWith("history:")) {
                    // history: URLs are swallowed and never loaded.
                    return true;
                } else if (url.startsWith("https://wx.tenpay") && !url.contains("already_added_referer")) {
                    // 微信H5支付中间页，补充Referer后重新加载
                    CorpLog.e("CorpWebView", "拦截到了微信H5支付的中间页：url=" + url);
                    // The tenpay middle page is reloaded with a Referer header. The appended
                    // already_added_referer marker makes the reloaded URL fail the branch test, so
                    // it is not caught a second time.
                    Map<String, String> extraHeaders = new HashMap<>();
                    String referer = CorpConfig.WX_PAY_REFERER;
                    extraHeaders.put("Referer", referer);
                    CorpLog.e("CorpWebView", "拦截到了微信H5支付的中间页：Referer=" + referer);
                    redirectUrl = url + "&already_added_referer=crec";
                    CorpLog.e("CorpWebView", "拦截到了微信H5支付的中间页：redirectUrl=" + redirectUrl);
                    view.loadUrl(redirectUrl, extraHeaders);
                    return true;
                } else if (url.startsWith("weixin://wap/pay") || url.startsWith("weixin://")) {
                    // These schemes go straight to an app; the message from resources is shown
                    // only when no app accepts the intent.
                    CorpLog.e("CorpWebView", "微信支付拦截scheme，调起微信app");
                    String unFound = CorpWebView.this.getContext().getResources().getString(R.string.wechat_not_installed);
                    return awakenThirdApp(url, unFound);
                } else if (url.startsWith("baiduboxlite://") || url.startsWith("baiduboxapp://")) {
                    String unFound = CorpWebView.this.getContext().getResources().getString(R.string.adv_baidu_box_suggest);
                    return awakenThirdApp(url, unFound);
                } else if (url.contains("Home/Home/Home")) {
                    // Sent back through this class's loadUrl so originLoadUrl, redirectUrl and the
                    // POST flag are reset for that page.
                    CorpWebView.this.loadUrl(url);
                    return true;
                } else if (url.startsWith("upwrp://")) {
                    // 银联App跳转
                    return awakenThirdApp(url, null);
                } else if (url.startsWith("androidamap://route")) {
                    // A null message means a missing app shows no dialog; the false return lets
                    // the WebView attempt the URL, and its error handler skips this scheme.
                    return awakenThirdApp(url, null);
                } else if (url.startsWith("amapuri://")) {
                    // 高德地图移动版URL，用于导航等
                    try {
                        // setPackage limits the intent to one map app; if it is missing, the
                        // exception becomes a toast and the URL still counts as handled.
                        Intent intent = new Intent(Intent.ACTION_VIEW);
                        intent.setData(Uri.parse(url));
                        // 指定高德地图包名
                        intent.setPackage("com.autonavi.minimap");
                        ctx.startActivity(intent);
                        return true;
                    } catch (Exception e) {
                        CorpLog.e("CorpWebView", "高德地图未安装，无法打开: " + url);
                        Toast.makeText(CorpWebView.this.getContext(), "未安装高德地图，无法打开导航", Toast.LENGTH_SHORT).show();
                        return true; // 返回true表示我们已处理该URL，不让WebView继续处理
                    }
                } else if (url.startsWith("bdmap://") || url.startsWith("baidumap://") || url.startsWith("bdapp://")) {
                    // Turns H5 map links into the app's direction form. Example: host destination
                    // with lat=1.5&lng=2.5 and no mode becomes
                    // ...://map/direction?destination=1.5,2.5&coord_type=bd09ll&mode=driving&src=andr.travel.crec.android.
                    // Without lat or lng the destination part is omitted and the query starts with
                    // "&".
                    try {
                        CorpLog.d("CorpWebView", "尝试打开百度地图: " + url);
                        Uri uri = Uri.parse(url);
                        String path = uri.getPath();
                        String finalUrl = url;
                        
                        // 百度地图scheme格式：bdmap://destination?name=xxx&lat=xxx&lng=xxx&mode=xxx
                        // 或者：baidumap://map/direction?origin=xxx&destination=xxx&mode=xxx
                        // 解析H5传来的参数
                        if ("destination".equals(uri.getHost()) || "/destination".equals(path)) {
                            // 从bdmap://destination?name=xxx&lat=xxx&lng=xxx&mode=xxx格式转换
                            String name = uri.getQueryParameter("name");
                            String lat = uri.getQueryParameter("lat");
                            String lng = uri.getQueryParameter("lng");
                            String mode = uri.getQueryParameter("mode");
                            String coordType = uri.getQueryParameter("coord_type");
                            
                            if (mode == null) {
                                mode = "driving"; // 默认为驾车
                            }
                            if (coordType == null) {
                                coordType = "bd09ll"; // 默认使用bd09ll坐标系
                            }
                            
                            // 构造百度地图scheme格式：baidumap://map/direction?destination=xxx&mode=xxx（不带name参数）
                            StringBuilder sb = new StringBuilder("baidumap://map/direction?");
                            if (lat != null && lng != null) {
                                sb.append("destination=").append(lat).append(",").append(lng);
                            }
                            sb.append("&coord_type=").append(coordType);
                            sb.append("&mode=").append(mode);
                            sb.append("&src=andr.travel.crec.android");
                            
                            finalUrl = sb.toString();
                            CorpLog.d("CorpWebView", "转换后的百度地图URL: " + finalUrl);
                        }
                        // 或者H5直接传来的bdapp://格式，转换为baidumap://格式
                        else if (url.startsWith("bdapp://")) {
                            // Only the scheme is swapped; the path and query after it are kept as
                            // they are.
                            finalUrl = "baidumap://" + url.substring("bdapp://".length());
                            CorpLog.d("CorpWebView", "bdapp转baidumap: " + finalUrl);
                        }
                        
                        // 使用Intent打开百度地图
                        Intent intent = new Intent(Intent.ACTION_VIEW);
                        intent.setData(Uri.parse(finalUrl));
                        intent.setPackage("com.baidu.BaiduMap");
                        
                        ctx.startActivity(intent);
                        return true;
                    } catch (Exception e) {
                        CorpLog.e("CorpWebView", "打开百度地图失败: " + url + ", 错误: " + e.getMessage());
                        Toast.makeText(CorpWebView.this.getContext(), "未安装百度地图，无法打开导航", Toast.LENGTH_SHORT).show();
                        return true;
                    }
                } else if (url.startsWith("intent://") && url.contains("com.baidu.BaiduMap")) {
                    // 处理intent://格式的百度地图URL
                    try {
                        CorpLog.d("CorpWebView", "尝试通过intent打开百度地图: " + url);
                        // 解析intent://格式的URL
                        String intentUrl = url;
                        if (url.indexOf("#Intent;") > 0) {
                            // 提取scheme（如baidumap://或bdapp://）
                            String scheme = "baidumap";
                            int schemeIndex = url.indexOf("#Intent;");
                            if (schemeIndex > 0) {
                                String intentPart = url.substring(schemeIndex);
                                int schemeStart = intentPart.indexOf("scheme=");
                                if (schemeStart >= 0) {
                                    int schemeEnd = intentPart.indexOf(";", schemeStart);
                                    if (schemeEnd > schemeStart) {
                                        // The seven characters skipped are "scheme="; the value
                                        // runs up to the next ';'. When no scheme= is found, the
                                        // default set above is used.
                                        scheme = intentPart.substring(schemeStart + 7, schemeEnd);
                                    }
                                }
                            }
                            
                            String mainPart = url.substring("intent://".length(), schemeIndex);
                            String query = "";
                            int queryIndex = mainPart.indexOf("?");
                            if (queryIndex >= 0) {
                                query = mainPart.substring(queryIndex + 1);
                                mainPart = mainPart.substring(0, queryIndex);
                            }
                            
                            // 将intent格式转换为标准格式
                            // 检查是否是destination格式（intent://map/destination?...格式）
                            if (mainPart.equals("map/destination") || mainPart.equals("map/destination/")) {
                                // 解析intent格式的destination参数，转换为百度地图scheme格式
                                String name = "", lat = "", lng = "", mode = "driving", coordType = "bd09ll";
                                // Each pair is split at the first '=' only, so values may contain
                                // '='. Pairs without '=' are skipped, a pair that fails to decode
                                // is ignored, and unknown keys leave the defaults in place.
                                String[] params = query.split("&");
                                for (String param : params) {
                                    String[] kv = param.split("=", 2);
                                    if (kv.length == 2) {
                                        try {
                                            String key = URLDecoder.decode(kv[0], "UTF-8");
                                            String value = URLDecoder.decode(kv[1], "UTF-8");
                                            switch (key) {
                                                case "name":
                                                    name = value;
                                                    break;
                                                case "lat":
                                                    lat = value;
                                                    break;
                                                case "lng":
                                                    lng = value;
                                                    break;
                                                case "mode":
                                                    mode = value;
                                                    break;
                                                case "coord_type":
                                                    coordType = value;
                                                    break;
                                            }
                                        } catch (Exception e) {
                                            // 忽略解析错误
                                        }
                                    }
                                }
                                
                                // 构造百度地图scheme格式（不包含name）
                                intentUrl = scheme + "://map/direction?";
                                if (!lat.isEmpty() && !lng.isEmpty()) {
                                    intentUrl += "destination=" + lat + "," + lng;
                                }
                                intentUrl += "&coord_type=" + coordType;
                                intentUrl += "&mode=" + mode;
                                intentUrl += "&src=andr.travel.crec.android";
                            } else {
                                // 其他格式，直接拼接
                                intentUrl = scheme + "://" + mainPart.replaceAll("[&?]coord_type=[^&]*", "");
                                if (!query.isEmpty()) {
                                    intentUrl += "?" + query;
                                }
                            }
                        }
                        CorpLog.d("CorpWebView", "转换后的百度地图URL: " + intentUrl);
                        
                        Intent intent = new Intent(Intent.ACTION_VIEW);
                        intent.setData(Uri.parse(intentUrl));
                        intent.setPackage("com.baidu.BaiduMap");
                        ctx.startActivity(intent);
                        return true;
                    } catch (Exception e) {
                        CorpLog.e("CorpWebView", "通过intent打开百度地图失败: " + url + ", 错误: " + e.getMessage());
                        Toast.makeText(CorpWebView.this.getContext(), "未安装百度地图，无法打开导航", Toast.LENGTH_SHORT).show();
                        return true;
                    }
                } else if (url.startsWith("market://")) {
                    // 打开应用商店
                    try {
                        // Store links get a plain ACTION_VIEW with no package; when nothing can
                        // open them, the URL is still consumed and a toast is shown.
                        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
                        ctx.startActivity(intent);
                        return true;
                    } catch (Exception e) {
                        CorpLog.e("CorpWebView", "无法打开应用商店: " + url);
                        Toast.makeText(CorpWebView.this.getContext(), "无法打开应用商店", Toast.LENGTH_SHORT).show();
                        return true; // 返回true表示我们已处理该URL，不让WebView继续处理
                    }
                } else {
                    // SDK pay link. Example: ...?alipay_sdk=alipay-sdk&biz=x&orderid=42 gives
                    // payUrl "alipay_sdk=alipay-sdk&biz=x" and orderId "42", both cut at the last
                    // orderid marker. payV2 blocks, so it runs on a new thread and posts its map
                    // back with SDK_PAY_FLAG.
                    if (url.contains("alipay_sdk=alipay-sdk") && url.contains("&orderid=")) {
                        CorpLog.e("CorpWebView", "拦截到了鲁班支付宝alipay_sdk：url=" + url);
                        final String payUrl = url.substring(url.indexOf("alipay_sdk=alipay-sdk"), url.lastIndexOf("&orderid="));
                        orderId = url.substring(url.lastIndexOf("orderid=")).replace("orderid=", "");
                        CorpLog.e(TAG, "orderId: " + orderId);

                        CorpLog.e(TAG, "url: " + payUrl);
                        Runnable payRunnable = new Runnable() {

                            @Override
                            public void run() {
                                PayTask alipay = new PayTask(CorpEngine.currentActivity());
                                Map<String, String> result = alipay.payV2(payUrl, true);
                                Message msg = new Message();
                                msg.what = SDK_PAY_FLAG;
                                msg.obj = result;
                                handler.sendMessage(msg);
                            }
                        };

                        Thread payThread = new Thread(payRunnable);
                        payThread.start();
                        return true;
                    }
                    // The SDK decides whether this URL is a payment page it takes over; when it
                    // does, its return URL is later loaded on the UI thread through this class's
                    // loadUrl.
                    PayTask task = new PayTask(CorpEngine.currentActivity());
                    boolean isIntercepted = task.payInterceptorWithUrl(url, true, new H5PayCallback() {
                        @Override
                        public void onPayResult(final H5PayResultModel result) {
                            // 支付结果返回
                            final String  url = result.getReturnUrl();
                            if(!TextUtils.isEmpty(url)){
                                CorpTaskDispatcher.runOnUIThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        CorpLog.e("CorpWebView","拦截到了鲁班支付宝的onPayResult：url=" + url);
                                        loadUrl(url);
                                    }
                                });
                            }
                        }
                    });
                    if (isIntercepted) {
                        return true;
                    } else if (url.startsWith("https://openapi.alipay.com/gateway.do") && url.contains("return_url=") && url.contains("notify_url=")) {
                        // 记录支付宝网关的return_url，唤起支付宝时提前跳转
                        try {
                            // The return URL is the text between "return_url=" and the last
                            // "&notify_url". Example: ...return_url=R&notify_url=N stores "R". If
                            // notify_url comes first, substring throws and the stored value is
                            // cleared.
                            int beginIndex = url.indexOf("return_url=");
                            int endIndex = url.lastIndexOf("&notify_url");
                            returnUrlXieCheng = url.substring(beginIndex, endIndex).replace("return_url=", "").trim();
                            CorpLog.e("CorpWebView", "拦截到示例平台支付宝的returnUrl=" + returnUrlXieCheng);
                        } catch (Exception e) {
                            returnUrlXieCheng = null;
                        }
                    }

                    // Before the pay app is launched, the stored return URL is decoded, loaded and
                    // cleared, so the WebView already shows that page when the user comes back.
                    if (url.startsWith("alipays:") || url.startsWith("alipay")) {
                        CorpLog.e("CorpWebView", "拦截到了支付宝的scheme：url=" + url);
                        try {
                            if (returnUrlXieCheng != null && !returnUrlXieCheng.isEmpty()) {
                                CorpWebView.this.loadUrl(URLDecoder.decode(returnUrlXieCheng, "UTF-8"));
                                CorpLog.e("CorpWebView", "示例平台支付宝提前跳转到订单详情=" + URLDecoder.decode(returnUrlXieCheng, "UTF-8"));
                                returnUrlXieCheng = null;
                            }
                        } catch (Exception e) {
                            returnUrlXieCheng = null;
                            CorpLog.e("CorpWebView", e.toString());
                        }
                        String message = null;
                        return awakenThirdApp(url, message);
                    }

                    if (url.contains("leomacmd")) {
                        try {
                            int index = url.indexOf("leomacmd");
                            String params = url.substring(index, url.length());
                            params = URLDecoder.decode(params, "utf-8");
                            params = params.replace("leomacmd", "http");

                            URL url1 = new URL(params);
                            String host = url1.getHost();
                            String data = url1.getQuery();
                            // An empty host or any parse error falls through to false, and the
                            // WebView loads the URL itself.
                            if (!TextUtils.isEmpty(host)) {
                                dispatchHandler(host, data);
                                return true;
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                }

                return false;
            }

            // The first resource after injection hides the loading view with 3000 passed as the
            // argument. A stylesheet matching the first test only sets the flag and does not hide
            // it. The tests use contains, so a ".json" URL counts as ".js".
            @Override
            public void onLoadResource(WebView view, String url) {
                super.onLoadResource(view, url);
                if (url.contains(".css") && isFinishInject&&!isReceivedError) {
                    isLoadResource = true;
                } else if (url.contains(".css")
                        || url.contains(".js") || url.contains(".png") || url.contains(".jpg")) {
                    if (isFinishInject && !isLoadResource) {
                        if (mLoadingDisplayListener != null) {
                            mLoadingDisplayListener.hideLoading(3000);
                        }
                    }
                    isLoadResource = true;
                }
            }

            // Steps after a page finishes: settle the reload helper, add the scripts to asset
            // pages, clear cookies on the login page, hide the splash, then act on the PageStatus
            // result; hideLoading(0) runs at the end in every case.
            @Override
            public void onPageFinished(WebView view, String url) {

                CorpLog.i("CorpViewView：onPageFinished", url);
                super.onPageFinished(view, url);
                // loadUrl成功时重置变量
                if(reloadOpt.getLoadFailed()) {
                    // After a failed load, only the pending messages and the failure flag are
                    // cleared; otherwise the whole helper is reset.
                    reloadOpt.removeMessages();
                    reloadOpt.setLoadFailed(false);
                }
                else{
                    reloadOpt.reset();
                }
                
                // 如果是file://协议且URL包含android_asset，注入Leoma JS
                if (url != null && url.startsWith("file:///android_asset/")) {
                    // Asset pages also get both scripts evaluated after load; each script is
                    // skipped when empty, and failures are only logged.
                    try {
                        String injectJs = Leoma.getInstance().getInjectJs();
                        String currentJs = Leoma.getInstance().getCurrentSiteInjectJs();
                        if (!TextUtils.isEmpty(injectJs)) {
                            view.evaluateJavascript(injectJs, null);
                        }
                        if (!TextUtils.isEmpty(currentJs)) {
                            view.evaluateJavascript(currentJs, null);
                        }
                        CorpLog.e("CorpWebView", "已为本地文件注入Leoma JS");
                    } catch (Exception e) {
                        CorpLog.e("CorpWebView", "注入Leoma JS失败: " + e.getMessage());
                    }
                }
                
                isPageFinished = true;

                // Reaching the login route wipes all cookies, so the next session starts with
                // none.
                if (url.contains("html#/Login")) {
                    removeCookie();
                }

                view.clearFocus();
                view.requestFocus();

                // 如果不是错误页面，正常关闭加载动画
                if (!isReceivedError && isLoadResource) {
                    // The event is posted only when a resource loaded and no console error
                    // occurred, the same condition that gates hideAll below.
                    EventBus.getDefault().post(new HideSplashEvent());
                }

                synchronized (statusHandler) {
                    // -1 shows a retry mask whose tap records the time and reloads; 0 is the
                    // normal finish path; the shown code handles no other value.
                    int resultCode = statusHandler.pageFinish(url);
                    if (resultCode == -1) {
                        /** 显示点击重新加载 */
                        CorpSplashView view1 = CorpSplashView.getInstance(CorpEngine.currentActivity(),
                                new OnNoNetRetryListerner() {

                                    @Override
                                    public void onRetry() {

                                        timeStamp = Calendar.getInstance().getTimeInMillis() / 1000;
                                        CorpWebView.this.reload();
                                    }
                                });
                        view1.showMask(0);
                    } else if (resultCode == 0) {
                        // Clearing loadUrl makes a later intercept fall back to originLoadUrl
                        // instead of matching this finished URL.
                        if (url.equals(loadUrl)) {
                            loadUrl = "";
                        }
                        redirectUrl = url.contains("history://") ? redirectUrl : url;

                        CorpSplashView view1 = CorpSplashView.getInstance();
                        if (view1 != null && view1.isAdded()) {
                            if (!isReceivedError&&isLoadResource) {
                                view1.hideAll(0);
                            }
                        }

                        // The nav bar's back text follows the history: canGoBack here reads
                        // copyBackForwardList.
                        if (null != listener) {
                            if (CorpWebView.this.canGoBack()) {
                                CorpLog.i(TAG, "can go back true");
                                listener.shouldUpdateBackText(true);
                            } else {
                                CorpLog.i(TAG, "can go back false");
                                listener.shouldUpdateBackText(false);
                            }
                        }

                        if (jsBackMethod != null) {
                            CorpWebView.this.setJsBackMethod(jsBackMethod);
                        }
                    }
                }

                if (mLoadingDisplayListener != null) {
                    mLoadingDisplayListener.hideLoading(0);
                }

            }

            // The loading indicator runs only while a network type is reported. With a listener
            // set and no network, the method returns before the reload, flag and PageStatus steps
            // below.
            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                isPageFinished = false;

                if (mLoadingDisplayListener != null) {
                    // 无网络时不启动加载动画，直接返回
                    if (TextUtils.isEmpty(DeviceUtils.getNetWorkType())) {
                        return;
                    }
                    mLoadingDisplayListener.displayLoading(0);
                }
                // 开始加载时重置重试及加载标记
                reloadOpt.retryDegrade();
                // Error and resource flags are cleared for each new page so onPageFinished judges
                // only that page.
                isReceivedError = false;

                isLoadResource = false;

                synchronized (statusHandler) {
                    statusHandler.pageStart(url);
                }

                // Matches both .htm and .html, so each such page starts with no JS back method
                // unless the page sets one again.
                if (url.contains(".htm")) {
                    jsBackMethod = null;
                }

                CorpWebView.this.setJsBackMethod(jsBackMethod);

                CorpLog.i("CorpViewView：onPageStarted", url);
                super.onPageStarted(view, url, favicon);
            }

            @Override
            public void onReceivedSslError(WebView view, SslErrorHandler handler, SslError error) {
                // Calling cancel means a page with a certificate error is not loaded.
                handler.cancel(); // Android默认的处理方式
            }
        });

        // Chrome client: console messages that trigger native actions, geolocation prompts tied to
        // the app's permission flow, and JS alert and confirm shown as native dialogs.
        setWebChromeClient(new WebChromeClient() {

            @Override
            public boolean onConsoleMessage(ConsoleMessage msg) {
                CorpLog.e("onConsoleMessage", msg.message());
                // When the page has no AppBack function, the native history back is used instead.
                if(msg.message().equals("Uncaught TypeError: window.AppBack is not a function")){
                    if(canGoBack()){
                        goBack();
                    }
                }
                // A missing bridge global marks the page as errored and reloads it, which replays
                // the POST body when the page was posted; every other message is logged. Returning
                // true keeps it out of the default console output.
                if (msg.message().contains("Uncaught ReferenceError: Leoma is not defined")) {
                    isReceivedError = true;
                    reload();
                }
                else{
                    WebViewLogger.getInstance().sendErrorLog(WebViewLogger.WebViewStatus.ConsoleMessage, loadUrl, msg.message());
                }
                return true;
            }

            // Checks run in order: a request already in flight, the deny cooldown, the system
            // location switch, then the app permission. Every denial passes retain false, so the
            // WebView asks again on the next prompt.
            @Override
            public void onGeolocationPermissionsShowPrompt(String origin,
                    GeolocationPermissions.Callback callback) {
                CorpLog.e("CorpWebView", "onGeolocationPermissionsShowPrompt called, origin=" + origin + ", isRequesting=" + isRequestingGeolocationPermission);

                // 如果已在申请中，先拒绝，防止重复申请（但不影响拒绝后的再次申请）
                if (isRequestingGeolocationPermission) {
                    CorpLog.e("CorpWebView", "已在申请权限中，暂拒WebView定位请求");
                    callback.invoke(origin, false, false);
                    return;
                }

                // 冷却期内：权限被拒绝后，暂时拒绝WebView定位请求，
                // 避免用户再次进入<Web/>组件时重复触发定位请求再次弹窗
                long now = System.currentTimeMillis();
                // Example: a denial at t=0 and a prompt at t=12000 ms gives 18000 ms left, and the
                // request is refused without asking the user.
                if (lastLocationDenyTime > 0 && (now - lastLocationDenyTime) < LOCATION_DENY_COOLDOWN_MS) {
                    CorpLog.e("CorpWebView", "定位权限刚被拒绝，冷却期内直接拒WebView定位请求，剩余"
                            + (LOCATION_DENY_COOLDOWN_MS - (now - lastLocationDenyTime)) + "ms");
                    callback.invoke(origin, false, false);
                    return;
                }

                // 检查系统定位开关是否打开
                if (!DeviceUtils.isLocationEnabled()) {
                    // The toast is rate-limited by showLocationToast; the page is refused in every
                    // case.
                    CorpLog.e("CorpWebView", "系统定位未开启，拒绝WebView定位请求");
                    showLocationToast("系统定位未开启，请在设置中开启定位功能");
                    callback.invoke(origin, false, false);
                    return;
                }

                // An app that already holds fine location grants it to the page at once.
                if (AppUtils.checkPermission(Manifest.permission.ACCESS_FINE_LOCATION)) {
                    // 已经有定位权限，直接授予
                    CorpLog.e("CorpWebView", "已有定位权限，直接授予WebView");
                    callback.invoke(origin, true, false);
                } else {
                    // 没有权限，使用Activity Result API申请权限
                    CorpLog.e("CorpWebView", "locationPermissionLauncher=" + locationPermissionLauncher);
                    if (locationPermissionLauncher != null) {
                        CorpLog.e("CorpWebView", "使用Activity Result API申请定位权限");
                        // The callback and origin are kept until the launcher's result arrives,
                        // and the flag blocks further prompts until then.
                        isRequestingGeolocationPermission = true;
                        pendingGeoCallback = callback;
                        pendingGeoOrigin = origin;
                        locationPermissionLauncher.launch(Manifest.permission.ACCESS_FINE_LOCATION);
                    } else {
                        // launcher未初始化，先拒绝本次请求
                        CorpLog.e("CorpWebView", "locationPermissionLauncher未初始化，使用PermissionActivity申请权限");
                        // The fallback refuses the page now; after a grant it reloads so the page
                        // asks again and finds the permission in place.
                        callback.invoke(origin, false, false);
                        
                        // 使用PermissionActivity申请权限（备用方案），成功后刷新页面重新触发定位请求
                        isRequestingGeolocationPermission = true;
                        final Activity activity = CorpEngine.currentActivity();
                        if (activity != null) {
                            PermissionUtil.requestPermissions(
                                activity,
                                new IPermissionCallBack() {
                                    @Override
                                    public void onPermissionsGranted(boolean grantedAll, List<String> permissionNames) {
                                        CorpLog.e("CorpWebView", "定位权限申请结果: grantedAll=" + grantedAll);
                                        isRequestingGeolocationPermission = false;
                                        if (grantedAll) {
                                            // 权限申请成功，刷新WebView重新触发定位请求
                                            CorpTaskDispatcher.runOnUIThread(new Runnable() {
                                                @Override
                                                public void run() {
                                                    CorpLog.e("CorpWebView", "onPermissionsGranted():权限获取成功");
                                                    // 刷新当前WebView，重新触发定位请求
                                                    reload();
                                                }
                                            });
                                        } else {
                                            CorpLog.e("CorpWebView", "定位权限被拒绝");
                                            // 设置拒绝冷却期
                                            lastLocationDenyTime = System.currentTimeMillis();
                                            // A refusal here also starts the cooldown, as in the
                                            // launcher path.
                                            showLocationToast("定位权限被拒绝，无法使用定位功能");
                                        }
                                    }
                                },
                                new RationaleType[]{RationaleType.LOCATION},
                                new String[]{Manifest.permission.ACCESS_FINE_LOCATION}
                            );
                        } else {
                            // With no activity there is nothing to request from, so the flag is
                            // cleared and later prompts can try again.
                            CorpLog.e("CorpWebView", "currentActivity is null, 无法申请权限");
                            isRequestingGeolocationPermission = false;
                        }
                    }
                }
            }

            @Override
            public boolean onJsAlert(WebView view, String url, String message, final JsResult result) {
                // The dialog is kept in jsAlert so onBackPressed can cancel it; OK confirms the JS
                // result, and returning true keeps the default alert from showing.
                jsAlert = getBaseIOSConfirmBuilder(message, result).createAlert();
                jsAlert.setCancelable(true);
                jsAlert.show();
                return true;
            }

            @Override
            public boolean onJsConfirm(WebView view, String url, String message, final JsResult result) {
                CorpLog.d("onJsConfirm", message);

                // The confirm is not cancelable, so the page gets confirm from OK or cancel from
                // Cancel.
                jsAlert = getBaseIOSConfirmBuilder(message, result).setNegativeButton(
                        ctx.getResources().getString(R.string.dialog_cancel), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        result.cancel();
                        dialog.dismiss();
                    }
                }).createConfirm();

                jsAlert.setCancelable(false);
                jsAlert.show();
                return true;
            }

            @Override
            public void onProgressChanged(WebView view, int newProgress) {
                super.onProgressChanged(view, newProgress);
            }
        });

    }

    /**
     * Both history checks go through canGoBackOrForward, which reads a copy of the list.
     */
    @Override public boolean canGoBack() {
        return canGoBackOrForward(-1);
    }

    /**
     * Example: a list of size 3 at index 0 gives -1 for steps -1, so false is returned; an index
     * below 0, as with an empty list, is false as well.
     */
    @Override public boolean canGoBackOrForward(final int steps) {
        final WebBackForwardList copyBackForwardList = copyBackForwardList();
        if (copyBackForwardList.getCurrentIndex() < 0) {
            return false;
        }
        final int targetIndex = copyBackForwardList.getCurrentIndex() + steps;
        if (targetIndex >= 0 && targetIndex < copyBackForwardList.getSize()) {
            return true;
        } else {
            return false;
        }
    }

    @Override public boolean canGoForward() {
        return canGoBackOrForward(1);
    }

    /**
     * touchY is relative to this view and is compared with the visible frame height in the
     * keyboard listener.
     */
    @Override public boolean dispatchTouchEvent(MotionEvent event) {
        if (event.getAction() == MotionEvent.ACTION_DOWN) {
            // 记录按下位置，软键盘弹出时据此决定是否上移页面
            touchY = event.getY();
        }
        return super.dispatchTouchEvent(event);
    }

    /**
     * Removes session and persistent cookies, then flushes so the removal is written to storage;
     * the null callbacks ask for no result.
     */
    private void removeCookie() {
        CookieSyncManager.createInstance(CorpContextHolder.getContext());
        CookieManager cookieManager = CookieManager.getInstance();
        cookieManager.removeSessionCookies(null);
        cookieManager.removeAllCookies(null);
        cookieManager.flush();
    }

    private void syncCookieLoadForRequest(String url) {
    }

    private void syncCookieSaveFromResponse(String url) {
    }

    /**
     * Applies the WebView settings once from the constructor. The user agent depends on
     * CorpConfig.isCorp; file URLs are blocked from file and cross-origin access; remote debugging
     * is turned on only in debug builds.
     */
    @SuppressLint("SetJavaScriptEnabled")
    private void setSettings() {
        WebSettings settings = getSettings();
        userAgent = CorpConfig.isCorp ? AppUtils.getUserAgent(settings) : AppUtils.getUserAgentForOtherCorp(settings);
        settings.setUserAgentString(userAgent);
        settings.setJavaScriptEnabled(true);
        settings.setDomStorageEnabled(true);
        settings.setDatabaseEnabled(true);
        settings.setSaveFormData(true);
        settings.setGeolocationEnabled(true);
        settings.setJavaScriptCanOpenWindowsAutomatically(true);

        // 安全配置：禁止file://协议的跨域访问
        settings.setAllowFileAccess(false);
        // Asset and local pages still load, because shouldInterceptRequest serves them from this
        // class.
        settings.setAllowFileAccessFromFileURLs(false);
        settings.setAllowUniversalAccessFromFileURLs(false);
        
        // LOAD_DEFAULT：根据HTTP头部信息判断是否使用缓存
        settings.setCacheMode(android.webkit.WebSettings.LOAD_DEFAULT);

        if (Env.isDebug) {
            WebView.setWebContentsDebuggingEnabled(true);
        }

        // Third-party cookies are accepted for this view only.
        CookieManager cookieManager = CookieManager.getInstance();
        cookieManager.setAcceptThirdPartyCookies(this, true);

        // 支持部分http资源（图片、媒体等）
        settings.setMixedContentMode(android.webkit.WebSettings.MIXED_CONTENT_COMPATIBILITY_MODE);
    }

    /**
     * Must run on the UI thread: it shows the retry mask, whose tap records the time and reloads;
     * it hides the loading view, notifies the error listener, and stops the current load last.
     */
    private void showErrorPage() {
        CorpLog.e("CorpWebView", "showErrorPage called");
        CorpSplashView splashView = CorpSplashView.getInstance(CorpEngine.currentActivity(),
                new OnNoNetRetryListerner() {

                    @Override
                    public void onRetry() {

                        timeStamp = Calendar.getInstance().getTimeInMillis() / 1000;
                        CorpWebView.this.reload();
                    }
                });
        splashView.showMask(0);

        if (mLoadingDisplayListener != null) {
            CorpLog.e("CorpWebView", "calling hideLoading");
            mLoadingDisplayListener.hideLoading(0);
        }
        if (mLoadErrorListener != null) {
            CorpLog.e("CorpWebView", "calling onLoadWVError");
            mLoadErrorListener.onLoadWVError();
        }

        stopLoading();
    }

    /**
     * Empty scripts are ignored; the rest is posted to the UI thread, so callers on other threads
     * can use it. The "javascript:" prefix is parsed as a JS statement label, so the code after it
     * still runs.
     */
    @Override public void executeJS(final String js, final ValueCallback callback) {
        if (TextUtils.isEmpty(js)) {
            return;
        }

        CorpLog.e("CorpWebView", "executeJS()=" + js);

        CorpTaskDispatcher.runOnUIThread(new Runnable() {
            @Override
            public void run() {
                evaluateJavascript("javascript:" + js, callback);
            }
        });
    }

    @Override public String getFrameTitle() {
        return frameTitle;
    }

    @Override public String getJsBackMethod() {
        return jsBackMethod;
    }

    @Override public View getWebView() {
        return this;
    }

    /**
     * Loads the HTML through loadData, bypassing the loadUrl override, so originLoadUrl, loadUrl
     * and the POST state stay unchanged.
     */
    @Override public void loadMidPage(String midPageContent) {
        this.loadData(midPageContent, "text/html", "utf-8");
    }

    @Override public void loadUrl(String url) {
        CorpLog.d(TAG, "loadUrl is " + url);
        isPostMethod = false;

        if (!url.startsWith("javascript")) {
            if (url.startsWith("/data")) {
                url = "file://" + url;
            }

            // All three fields point at the new page so the next intercept serves it and failures
            // compare against it.
            this.redirectUrl = url;
            originLoadUrl = url;
            loadUrl = url;

            syncCookieLoadForRequest(url);
        }

        super.loadUrl(url);
    }

    /**
     * Back is handled in order: an open JS dialog is cancelled, then the page's back function is
     * called, then history goes back. False tells the caller nothing was consumed.
     */
    @Override public boolean onBackPressed() {
        if (jsAlert != null && jsAlert.isShowing()) {
            jsAlert.cancel();
            return true;
        }

        if (!TextUtils.isEmpty(getJsBackMethod())) {
            String js = jsBackMethod + "()";
            CorpLog.d("onBackPressed", js);
            executeJS(js, null);
            return true;
        } else if (canGoBack()) {
            // After going back, the nav bar stops offering back text once the start of the history
            // is reached.
            goBack();
            if (null != listener) {
                if (!canGoBack()) {
                    listener.shouldUpdateBackText(false);
                }
            }
            return true;
        } else {
            return false;
        }
    }

    /**
     * Teardown order: hide the loading view, stop, remove children, destroy the WebView, then
     * reset the reload helper and unregister its receiver. The view is unusable afterwards.
     */
    @Override public void onDestroy() {
        CorpLog.e(TAG, "onDestroy");
        if (mLoadingDisplayListener != null) {
            mLoadingDisplayListener.hideLoading(0);
        }
        stopLoading();
        // 销毁WebView
        removeAllViews();
        destroy();

        // 重置所有信息
        reloadOpt.reset();
        reloadOpt.unregisterReceiver();
    }

    @Override public void onResume() {
        super.onResume();
        // 拒绝冷却期内检测到定位权限已授予（如从设置页面返回）时，清除冷却期
        if (lastLocationDenyTime > 0) {
            // A permission granted while the cooldown was running, such as from the settings
            // screen, ends the cooldown so the next prompt grants at once.
            if (AppUtils.checkPermission(Manifest.permission.ACCESS_FINE_LOCATION)) {
                CorpLog.e(TAG, "onResume: 定位权限已授予，清除拒绝冷却期");
                lastLocationDenyTime = 0;
            }
        }
    }

    /**
     * javascript: URLs go to loadUrl, which clears the POST flag. Other URLs store the body so
     * reload and the intercept can send it again.
     */
    @Override public void postUrl(String url, byte[] postData) {
        CorpLog.i(TAG, "this is a post method");
        if (url.startsWith("javascript")) {
            loadUrl(url);
        } else {

            if (url.startsWith("/data")) {
                url = "file://" + url;
            }

            this.redirectUrl = url;
            originLoadUrl = url;
            loadUrl = url;

            syncCookieLoadForRequest(url);

            isPostMethod = true;
            this.postData = postData;
            super.postUrl(url, postData);
        }
    }

    @Override public void reload() {
        // A posted page is reloaded by posting the same body to getUrl(), which also resets
        // originLoadUrl to that URL.
        if (isPostMethod) {
            postUrl(getUrl(), postData);
        } else {
            super.reload();
        }
    }

    @Override public void setFrameTitle(String title) {
        frameTitle = title;
    }

    @Override public void setJsBackMethod(String jsBackMethod) {
        this.jsBackMethod = jsBackMethod;
    }

    /**
     * Static, holding the view through a WeakReference, so queued messages do not keep a destroyed
     * view alive; messages arriving after it is collected are dropped.
     */
    public static class CorpWebViewHandler extends Handler {
        private WeakReference<CorpWebView> weakReference;

        public CorpWebViewHandler(CorpWebView corpWebView) {
            weakReference = new WeakReference<>(corpWebView);
        }

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            CorpWebView corpWebView = weakReference.get();
            if (corpWebView == null) {
                return;
            }
            switch (msg.what) {
                case SDK_PAY_FLAG: {
                    if (msg.obj != null) {
                        try {
                            @SuppressWarnings("unchecked")
                            HashMap<String, String> map = (HashMap<String, String>) msg.obj;
                            String resultStatus = map.get("resultStatus");
                            String result = map.get("result");

                            String out_trade_no = "";

                            if (!TextUtils.isEmpty(result)) {
                                // out_trade_no is read from the nested response object. A missing
                                // object or bad JSON throws, the catch below absorbs it, and
                                // nothing is loaded.
                                JSONObject resultObj = new JSONObject(result);
                                if (resultObj.length() > 0) {
                                    JSONObject value = resultObj.optJSONObject("alipay_trade_app_pay_response");
                                    out_trade_no = value.optString("out_trade_no");
                                }
                            }
    
                            boolean payed = false;
                            // 判断resultStatus 为9000则代表支付成功
                            if (TextUtils.equals(resultStatus, "9000")) {
                                payed = true;
                            }

                            // Example: out_trade_no T1, status 9000 and orderId 42 give
                            // PRODUCTION_URL +
                            // "payTransfer.html?out_trade_no=T1&result=true&orderid=42".
                            String url = CorpConfig.PRODUCTION_URL+"payTransfer.html?out_trade_no="+out_trade_no+"&result="+payed+"&orderid="+corpWebView.orderId;
                            CorpLog.e("AliPay", url);

                            corpWebView.loadUrl(url);
                        }catch (Exception e) {
                            e.printStackTrace();
                        }


                    }
                    break;
                }

                case SHOW_ERROR_PAGE:
                    corpWebView.showErrorPage();
                    break;
                case RELOAD:
                    corpWebView.reload();
                    break;
             default:
                 break;
            }
        }
    }

    /**
     * False from each page start until that page finishes.
     */
    private boolean isPageFinished;

    public boolean isPageFinished() {
        return isPageFinished;
    }

    public void setListener(NaviBarUpdateBackListener listener) {
        this.listener = listener;
    }

    public void setLoadErrorListener(OnLoadWVErrorListener listener) {
        this.mLoadErrorListener = listener;
    }

    public void setLoadingDisplayListener(OnLoadingDisplayListener mLoadingDisplayListener) {
        this.mLoadingDisplayListener = mLoadingDisplayListener;
    }

    /**
     * The OK button confirms the JS result and closes; callers add a cancel button or make the
     * dialog cancelable.
     */
    public IOSConfirm.Builder getBaseIOSConfirmBuilder(String message, final JsResult result) {
        return new IOSConfirm.Builder(ctx)
                .setMessage(message)
                .setPositiveButton(ctx.getResources().getString(R.string.dialog_ok),
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                result.confirm();
                                dialog.dismiss();
                            }
                        });
    }

    /**
     * Shows at most one location toast per 10-second window. Example: a toast at t=0 is shown, one
     * at t=5000 is dropped, and one at t=12000 is shown again because step 2 clears the flag. The
     * toast itself is posted to the UI thread.
     */
    private void showLocationToast(final String message) {
        long currentTime = System.currentTimeMillis();
        // 定位Toast冷却时间(10秒)之内不再弹Toast

        // Step 1: 限流检查 - 冷却期内直接丢弃所有后续调用
        if (hasShownLocationToast && (currentTime - lastLocationToastTime) < LOCATION_TOAST_COOLDOWN_MS) {
            CorpLog.e("CorpWebView", "定位Toast被限流，跳过: " + message);
            return;
        }

        // Step 2: 冷却期已过，重置标志，允许下一次Toast
        if ((currentTime - lastLocationToastTime) >= LOCATION_TOAST_COOLDOWN_MS) {
            hasShownLocationToast = false;
        }

        // Step 3: 如果本次冷却期内已经弹过，跳过
        if (hasShownLocationToast) {
            CorpLog.e("CorpWebView", "定位Toast已弹过，跳过: " + message);
            return;
        }

        // The time is recorded before the toast is posted, so calls in quick succession are
        // throttled at once.
        hasShownLocationToast = true;
        lastLocationToastTime = currentTime;
        
        // 确保在UI线程显示Toast
        CorpTaskDispatcher.runOnUIThread(new Runnable() {
            @Override
            public void run() {
                Toast.makeText(CorpWebView.this.getContext(), message, Toast.LENGTH_SHORT).show();
            }
        });
    }
    
    /**
     * 重置定位Toast状态，允许再次显示
     */
    public void resetLocationToastState() {
        // After this call, the next location toast shows at once and the next prompt may request
        // the permission again.
        hasShownLocationToast = false;
        // 重置拒绝冷却期，允许重新申请权限
        lastLocationDenyTime = 0;
    }

    /**
     * 初始化WebView的定位权限申请Launcher
     * 使用Activity Result API，适用于从Activity传入WebView的场景
     * @param activity 用于注册launcher的FragmentActivity
     */
    public void initLocationPermissionLauncher(final FragmentActivity activity) {
        // registerForActivityResult must be called before the activity reaches STARTED, so this
        // belongs in its creation. A second call replaces the earlier launcher.
        locationPermissionLauncher = activity.registerForActivityResult(
                new ActivityResultContracts.RequestPermission(),
                new ActivityResultCallback<Boolean>() {
                    @Override
                    public void onActivityResult(Boolean isGranted) {
                        // The result arrives on the main thread; clearing the flag first lets the
                        // next prompt start a new request.
                        isRequestingGeolocationPermission = false;
                        if (isGranted) {
                            // 权限申请成功，通知WebView授予权限
                            CorpLog.e("CorpWebView", "定位权限获取成功，回调H5");
                            lastLocationDenyTime = 0;
                            // The stored callback and origin are used once and then dropped, so a
                            // late duplicate result cannot answer the same prompt twice.
                            if (pendingGeoCallback != null && pendingGeoOrigin != null) {
                                pendingGeoCallback.invoke(pendingGeoOrigin, true, false);
                                pendingGeoCallback = null;
                                pendingGeoOrigin = null;
                            }
                        } else {
                            // 权限被拒绝
                            CorpLog.e("CorpWebView", "定位权限被拒绝");
                            // 设置拒绝冷却期
                            lastLocationDenyTime = System.currentTimeMillis();
                            // 通知WebView拒绝权限
                            if (pendingGeoCallback != null && pendingGeoOrigin != null) {
                                // A refusal answers the waiting prompt, starts the 30-second
                                // cooldown, and shows a rate-limited toast.
                                pendingGeoCallback.invoke(pendingGeoOrigin, false, false);
                                pendingGeoCallback = null;
                                pendingGeoOrigin = null;
                            }
                            showLocationToast("定位权限被拒绝，无法使用定位功能");
                        }
                    }
                }
        );
    }
}
