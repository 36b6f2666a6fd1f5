/*
 * A fragment that hosts one CorpWebView under a NavigationBar inside the inflated
 * fragment_container layout. onCreate builds the web view once, and onCreateView moves its view
 * into a fresh container and configures the bar from the NavigationBarModel passed in the
 * arguments. Bar button callbacks either go to the web view or send an "AppNavigator.init_frame"
 * interaction through Leoma. Long-pressing an image downloads it on a worker thread, reads a QR
 * code from it with ZXing, and hands the result to the main-thread handler, which asks the user
 * for confirmation. Most web view calls, and the loading overlay changes, are posted to the UI
 * thread through CorpTaskDispatcher.
 */
package com.selvetix.htkjtrip.ui.fragment;

import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.ValueCallback;
import android.webkit.WebView;
import android.widget.RelativeLayout;
import android.widget.Toast;

import androidx.annotation.Nullable;
import androidx.fragment.app.FragmentActivity;

import com.selvetix.htkjtrip.config.CorpConfig;
import com.selvetix.htkjtrip.config.CorpEngine;
import com.selvetix.htkjtrip.corpfoundation.base.Config;
import com.selvetix.htkjtrip.corpfoundation.base.CorpContextHolder;
import com.selvetix.htkjtrip.corpfoundation.base.CorpTaskDispatcher;
import com.selvetix.htkjtrip.corpfoundation.base.MyContextWrapper;
import com.selvetix.htkjtrip.corpfoundation.listener.OnLoadWVErrorListener;
import com.selvetix.htkjtrip.corpfoundation.listener.OnLoadingDisplayListener;
import com.selvetix.htkjtrip.corpfoundation.logger.CorpLog;
import com.selvetix.htkjtrip.corpfoundation.ui.IOSConfirm;
import com.selvetix.htkjtrip.corpfoundation.utils.ConvertUtils;
import com.selvetix.htkjtrip.leoma.Leoma;
import com.selvetix.htkjtrip.leoma.WebViewOperationDelegate;
import com.selvetix.htkjtrip.leoma.model.InitFrame;
import com.selvetix.htkjtrip.leoma.model.LeomaInteractionBean;
import com.selvetix.htkjtrip.leoma.model.NavigationBarModel;
import com.selvetix.htkjtrip.model.protocol.NaviBarUpdateBackListener;
import com.selvetix.htkjtrip.model.protocol.NavigationOperationListener;
import com.selvetix.htkjtrip.share.ShareManager;
import com.selvetix.htkjtrip.share.ShareModel;
import com.selvetix.htkjtrip.share.ShareResult;
import com.selvetix.htkjtrip.share.ShareType;
import com.selvetix.htkjtrip.ui.widget.CorpWebView;
import com.selvetix.htkjtrip.ui.widget.NavigationBar;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.zxing.BinaryBitmap;
import com.google.zxing.DecodeHintType;
import com.google.zxing.RGBLuminanceSource;
import com.google.zxing.Result;
import com.google.zxing.common.HybridBinarizer;
import com.google.zxing.qrcode.QRCodeReader;
import com.travel.crec.android.R;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLConnection;
import java.net.URLEncoder;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.Locale;
import java.util.Map;

/**
 * The implemented listeners let the navigation bar, the web view's back-text updates, the loading
 * display and load errors all call back into this fragment.
 */
public class WebViewComponent extends BaseFragment implements NavigationOperationListener, NaviBarUpdateBackListener, OnLoadingDisplayListener, OnLoadWVErrorListener {
    /**
     * Argument key read in onCreateView with getSerializable; its value is cast to
     * NavigationBarModel, so it must hold one or be absent.
     */
    public static final String KEY_BAR_DTO = "KEY_BAR_DTO";

    /**
     * Root view inflated in onCreateView and null before that; displayLoading and hideLoading add
     * the loading view to it and remove it again.
     */
    public ViewGroup fragmentContainer;
    /**
     * Reset to an empty string each time initWebView(String, JsonObject) starts a load; no other
     * code in this class reads it.
     */
    public String AntiInterceptUrl;

    private CorpWebView mCorpWebView;
    private NavigationBar mNavigationBar;
    private NavigationBarModel navigationBarModel;

    /**
     * Set through updateIndex and returned by index(); onCreateView only logs it.
     */
    private int mIndex;
    /**
     * The page requested in initWebView(String, JsonObject), not the page now shown; the
     * open-in-browser and share actions use this value, while getUrl() asks the web view instead.
     */
    private String url;
    private String siteUrl;
    private String environmentConfig;
    private String environmentDetail;

    /**
     * Optional; onLoadWVError skips the call when it is null.
     */
    private OnLoadErrorListener onLoadErrorListener;

    private static final int MESSAGE_TIMEOUT = 1001;
    private static final int MESSAGE_LOAD_ENOUGH_TIME = 1002;
    private static final int LOAD_TIME = 500;

    // 识别出二维码后弹窗确认
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            // The cast relies on the long-press thread being the only sender, which always puts a
            // Result in obj.
            final Result result = (com.google.zxing.Result) msg.obj;
            IOSConfirm.Builder builder = new IOSConfirm.Builder(context());
            builder.setMessage("识别二维码图片");
            builder.setPositiveButton(MyContextWrapper.wrap(CorpContextHolder.getContext(), Config.CURRENT_LANGUAGE).getResources().getString(R.string.dialog_ok), new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int which) {
                    if (result.toString().startsWith("http://") || result.toString().startsWith("https://")) {
                        Intent intent = new Intent();
                        intent.setAction("android.intent.action.VIEW");
                        Uri content_url = Uri.parse(result.toString());
                        intent.setData(content_url);
                        startActivity(intent);
                        dialog.cancel();
                    } else {
                        Toast.makeText(context(), result.toString(), Toast.LENGTH_SHORT).show();
                    }
                }
            });
            builder.setNegativeButton(MyContextWrapper.wrap(CorpContextHolder.getContext(), Config.CURRENT_LANGUAGE).getResources().getString(R.string.dialog_cancel), new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int which) {
                    dialog.cancel();
                }
            });
            Dialog dialog = builder.createConfirm();
            // Any exception from showing the dialog is printed and dropped, so a failed show does
            // not escape handleMessage.
            try {
                dialog.show();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    };

    /**
     * Static accessors that return private fields; the anonymous classes in this fragment use them
     * to reach the fragment's state.
     */
    public static Handler getHandler(WebViewComponent webViewComponent) {
        return webViewComponent.handler;
    }

    public static CorpWebView getCorpWebView(WebViewComponent webViewComponent) {
        return webViewComponent.mCorpWebView;
    }

    public static NavigationBar getNavigationBar(WebViewComponent webViewComponent) {
        return webViewComponent.mNavigationBar;
    }

    public static NavigationBarModel getNavigationBarModel(WebViewComponent webViewComponent) {
        return webViewComponent.navigationBarModel;
    }

    public static String getPageUrl(WebViewComponent webViewComponent) {
        return webViewComponent.url;
    }

    public interface OnLoadErrorListener {
        public void onLoadError();
    }

    /**
     * Creates the web view from attachedContext and registers this fragment for load errors and
     * loading display. It must run before onCreateView, which calls mCorpWebView.getWebView().
     * onCreate calls it only while mCorpWebView is null, so a fragment instance keeps the web view
     * it already has.
     */
    public void initWebView() {
        ViewGroup.LayoutParams lp = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        mCorpWebView = new CorpWebView(attachedContext);
        mCorpWebView.setLayoutParams(lp);
        mCorpWebView.setLoadErrorListener(this);
        mCorpWebView.setLoadingDisplayListener(this);
        // Initialize LocationPermissionLauncher when in FragmentActivity
        CorpLog.e("WebViewComponent", "initWebView called, activity=" + getActivity() + ", isFragmentActivity=" + (getActivity() instanceof androidx.fragment.app.FragmentActivity));
        // The location permission launcher is set up only when the host is a FragmentActivity;
        // other hosts run without it.
        if (getActivity() instanceof androidx.fragment.app.FragmentActivity) {
            mCorpWebView.initLocationPermissionLauncher(getActivity());
            CorpLog.e("WebViewComponent", "initLocationPermissionLauncher called");
        } else {
            CorpLog.e("WebViewComponent", "Activity is not FragmentActivity, skip initLocationPermissionLauncher");
        }
        initSaveImage(); // 长按识别二维码
    }

    /**
     * Stores the page URL locally and in CorpConfig.loadingUrl. When postJsonParams has at least
     * one entry, the entries are sent as a form-encoded POST body; otherwise the page is loaded
     * with a GET. If encoding throws, the catch falls through to a plain loadUrl, so the page
     * still loads, without the body.
     */
    public void initWebView(String pageUrl, JsonObject postJsonParams) {
        url = pageUrl;
        AntiInterceptUrl = "";
        CorpConfig.loadingUrl = pageUrl;
        if (postJsonParams != null && postJsonParams.entrySet().size() >= 1) {
            try {
                StringBuilder sb = new StringBuilder();
                for (Iterator<Map.Entry<String, JsonElement>> iterator = postJsonParams.entrySet().iterator(); iterator.hasNext(); ) {
                    Map.Entry<String, JsonElement> element = iterator.next();
                    // JsonElement.toString() quotes string values, so every double quote is
                    // stripped, including any inside a value; key and value are then URL-encoded.
                    // Example: {"a":"x y","b":2} gives a=x+y&b=2.
                    String field = URLEncoder.encode(element.getKey(), "UTF-8") + "="
                            + URLEncoder.encode(element.getValue().toString().replaceAll("\"", ""), "UTF-8");
                    // The separator goes in only while more entries follow, so the body never ends
                    // with "&".
                    sb.append(iterator.hasNext() ? field + "&" : field);
                }
                String params = sb.toString();
                // URLEncoder output is plain ASCII, so the default charset used by getBytes does
                // not change the bytes.
                postUrl(pageUrl, params.getBytes());
                return;
            } catch (Exception e) {
            }
        }
        loadUrl(pageUrl);
    }

    /**
     * Builds the Leoma request with handler "AppNavigator.init_frame", interAction 1 and backward
     * true. Passing -1 leaves the index unset (back and close do this); home passes 0.
     */
    private LeomaInteractionBean generateInitFrameReq(int toIndex) {
        LeomaInteractionBean bean = new LeomaInteractionBean();
        bean.setHandler("AppNavigator.init_frame");
        bean.setInterAction(1);
        InitFrame initFrame = new InitFrame();
        initFrame.setBackward(true);
        if (toIndex != -1) initFrame.setIndex(toIndex);
        bean.setData(initFrame);
        return bean;
    }

    /**
     * Called from onCreateView only when a NavigationBarModel was supplied. Style 0 hides the bar
     * and style 3 gives it a transparent background; any other style keeps the default visible
     * bar. initItems runs for every style, including a hidden bar.
     */
    private void initNaviBar() {
        mNavigationBar.setVisibility(View.VISIBLE);
        mNavigationBar.setListener(this);
        mCorpWebView.setListener(this);
        // Case 3 is the last label, so its missing break cannot fall into another case.
        switch (navigationBarModel.getStyle()) {
            case 0: //不显示导航条
                mNavigationBar.setVisibility(View.GONE);
                break;
            case 3://透明导航条
                mNavigationBar.setTransparentBg();
        }
        mNavigationBar.initItems(navigationBarModel);//初始化
    }

    /**
     * Long-press handler for images; the ZXing work runs off the UI thread and its result comes
     * back through the handler.
     */
    private void initSaveImage() {
        // 长按图片识别二维码
        mCorpWebView.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                WebView.HitTestResult result = getCorpWebView(WebViewComponent.this).getHitTestResult();
                int type = result.getType();
                // 判断被点击的类型为图片
                if (type == WebView.HitTestResult.IMAGE_TYPE || type == WebView.HitTestResult.SRC_IMAGE_ANCHOR_TYPE) {
                    try {
                        final String imageUrl = result.getExtra();
                        // 下载并识别二维码
                        new Thread(new Runnable() {
                            @Override
                            public void run() {
                                try {
                                    URL url = new URL(imageUrl);
                                    HttpURLConnection connection = (HttpURLConnection) url.openConnection();
                                    connection.setReadTimeout(8 * 1000);//设置超时时间
                                    connection.setConnectTimeout(8 * 1000);
                                    // Any status other than 200 is ignored without feedback. The
                                    // stream is opened and closed only on the 200 path.
                                    if (connection.getResponseCode() == 200) {
                                        InputStream inputStream = connection.getInputStream();
                                        //解码图片
                                        Bitmap picBitmap = BitmapFactory.decodeStream(inputStream);
                                        // If decodeStream cannot read the data as an image, it
                                        // returns null. parsePic then fails on getWidth, and the
                                        // outer catch prints the error.
                                        Result picResult = parsePic(picBitmap);
                                        if (picResult != null) {
                                            // 发送识别结果
                                            Message m = Message.obtain();
                                            m.obj = picResult;
                                            // Only a successful decode is posted to the handler,
                                            // so the confirm dialog appears only when a QR code
                                            // was found.
                                            getHandler(WebViewComponent.this).sendMessage(m);
                                        }
                                        inputStream.close();
                                    }
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                            }
                        }).start();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    return true;
                }
                return false;
            }
        });
    }

    // 保存成功刷新相册
    private void onSaveSuccess(final File file) {
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // 把文件插入到系统图库
                activity.sendBroadcast(new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, Uri.fromFile(file)));
                Toast.makeText(attachedContext, "保存成功", Toast.LENGTH_SHORT).show();
            }
        });
    }

    // 保存图片到本地
    private void save2Album(Bitmap bitmap) {
        String photoName = new SimpleDateFormat("yyyyMMddHHmmss", Locale.getDefault()).format(new Date()) + ".jpg";
        File photoFile = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM), photoName);
        try {
            // 创建输出流
            FileOutputStream out = new FileOutputStream(photoFile);//创建一个输出流对象
            // JPEG at quality 100. The stream is flushed and closed before onSaveSuccess runs, so
            // the media scan sees the complete file.
            bitmap.compress(Bitmap.CompressFormat.JPEG, 100, out);//把图片放入输出流
            out.flush();
            out.close();
            onSaveSuccess(photoFile);
        } catch (IOException e) {
            activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    Toast.makeText(attachedContext, "保存失败", Toast.LENGTH_SHORT).show();
                }
            });
            e.printStackTrace();
        }
    }

    public boolean canGoBack() {
        return mCorpWebView.canGoBack();
    }

    /**
     * Posted to the UI thread like the other web view calls; includeDiskFiles is passed through
     * unchanged.
     */
    public void clearCache(final boolean includeDiskFiles) {
        CorpTaskDispatcher.runOnUIThread(new Runnable() {
            @Override
            public void run() {
                getCorpWebView(WebViewComponent.this).clearCache(includeDiskFiles);
            }
        });
    }

    /**
     * Runs after the given delay on the UI thread. If loadingView already has a parent, the method
     * returns early; adding a view that has a parent would throw in addView, so repeated calls are
     * no-ops. loadingView comes from BaseFragment.
     */
    @Override
    public void displayLoading(long milliseconds) {
        CorpTaskDispatcher.runOnUIThread(new Runnable() {
            @Override
            public void run() {
                if (loadingView.getParent() != null) {
                    return;
                }
                // A clickable overlay takes the touches, so taps do not reach the web view
                // underneath; bringToFront puts it above both the web view and the bar.
                loadingView.setClickable(true);
                fragmentContainer.addView(loadingView);
                loadingView.showLoading();
                loadingView.bringToFront();
            }
        }, milliseconds);
    }

    /**
     * Forwards the script and callback to CorpWebView on the calling thread; it is not posted to
     * the UI thread.
     */
    public void executeJS(String js, ValueCallback callback) {
        mCorpWebView.executeJS(js, callback);
    }

    public String getEnvironmentConfig() {
        return environmentConfig;
    }

    public String getEnvironmentDetail() {
        return environmentDetail;
    }

    @Override
    public String getFragmentName() {
        return WebViewComponent.class.getSimpleName();
    }

    public String getFrameTitle() {
        return mCorpWebView.getFrameTitle();
    }

    public String getJsBackMethod() {
        return mCorpWebView.getJsBackMethod();
    }

    public String getSiteUrl() {
        return siteUrl;
    }

    public String getUrl() {
        return mCorpWebView.getUrl();
    }

    public View getWebView() {
        return mCorpWebView.getWebView();
    }

    /**
     * Hides the overlay, then detaches it only when it is attached. This makes the call harmless
     * when nothing is shown; onLoadWVError calls it with a delay of 0.
     */
    @Override
    public void hideLoading(long milliseconds) {
        CorpTaskDispatcher.runOnUIThread(new Runnable() {
            @Override
            public void run() {
                loadingView.hideLoading();
                if (loadingView.getParent() != null) {
                    fragmentContainer.removeView(loadingView);
                }
            }
        }, milliseconds);
    }

    public int index() {
        return mIndex;
    }

    public boolean isPageFinished() {
        return mCorpWebView.isPageFinished();
    }

    /**
     * WebView methods must be called on the UI thread, so the load is posted there; the url
     * parameter shadows the url field.
     */
    public void loadUrl(final String url) {
        CorpTaskDispatcher.runOnUIThread(new Runnable() {
            @Override
            public void run() {
                getCorpWebView(WebViewComponent.this).loadUrl(url);
            }
        });
    }

    /**
     * The result tells the host whether the web view consumed the back press.
     */
    @Override
    public boolean onBackPressed() {
        return mCorpWebView.onBackPressed();
    }

    /**
     * The web view gets the first chance to handle back. Only when it reports false does the
     * fragment send an init_frame request with no index.
     */
    @Override
    public void onClickBackButton() {
        if (mCorpWebView.onBackPressed()) return;
        Leoma.getInstance().LeomaInterActionDispatcher(generateInitFrameReq(-1), null);
    }

    @Override
    public void onClickCloseButton() {
        Leoma.getInstance().LeomaInterActionDispatcher(generateInitFrameReq(-1), null);
    }

    /**
     * Home asks for frame index 0; close and back leave the index unset.
     */
    @Override
    public void onClickHomeButton() {
        Leoma.getInstance().LeomaInterActionDispatcher(generateInitFrameReq(0), null);
    }

    /**
     * Opens the originally requested url, not the current page, in a browser chooser started as a
     * new task.
     */
    @Override
    public void onClickOpenUrlButton() {
        Intent intent = new Intent();
        intent.setAction("android.intent.action.VIEW");
        Uri content_url = Uri.parse(url);
        intent.setData(content_url);
        startActivity(Intent.createChooser(intent, "请选择浏览器").setFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
    }

    @Override
    public void onClickRefreshButton() {
        reloadWebView();
    }

    /**
     * The share model uses the bar title, the app name and the originally requested page url, with
     * an empty fourth argument. The share sheet itself is opened on the UI thread.
     */
    @Override
    public void onClickShareButton() {
        ShareManager instance = new ShareManager(CorpEngine.currentActivity());
        CorpTaskDispatcher.runOnUIThread(new Runnable() {
            @Override
            public void run() {
                instance.doCustomShare(new ShareManager.CTShareDataSourceListener() {
                    @Override
                    public ShareModel getShareModel(ShareType type) {
                        return new ShareModel(
                                getNavigationBarModel(WebViewComponent.this).getTitle(),
                                MyContextWrapper.getContextWrapper().getString(R.string.app_name),
                                getPageUrl(WebViewComponent.this),
                                "");
                    }
                }, new ShareManager.CTShareResultListener() {
                    @Override
                    public void onShareResultBlock(ShareResult result, ShareType type, String contentDetail) {
                        CorpTaskDispatcher.runBackGround(new Runnable() {
                            @Override
                            public void run() {
                            }
                        });
                    }
                }, 0x10EF);
            }
        });
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The null check keeps an existing web view, and its page state, when onCreate runs again
        // on the same instance.
        if (mCorpWebView == null) initWebView();
    }

    /**
     * Inflates the container, reads the bar model from the arguments and configures the bar, then
     * attaches the web view below the bar. Any exception is printed and the method returns null.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        try {
            CorpLog.e("WebViewComponent", "onCreateView: init loadingView index is " + mIndex);
            fragmentContainer = (ViewGroup) inflater.inflate(R.layout.fragment_container, container, false);
            mNavigationBar = fragmentContainer.findViewById(R.id.topBar);
            RelativeLayout.LayoutParams rlp = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
            Bundle arguments = getArguments();
            if (arguments != null) {
                navigationBarModel = (NavigationBarModel) arguments.getSerializable(KEY_BAR_DTO);
            }
            if (navigationBarModel != null) {
                initNaviBar();
                // For style 2 the web view starts 42dp below the top. For other styles it fills
                // the container, and the bar, brought to front below, overlays it.
                if (navigationBarModel.getStyle() == 2) {
                    rlp.setMargins(0, ConvertUtils.dipToPx(42.0F), 0, 0);
                }
            }
            // clear from old parent
            View webView = mCorpWebView.getWebView();
            // The same web view survives view recreation and may still belong to the old
            // container; a view can have only one parent, so it is detached first.
            if (webView.getParent() != null) {
                ViewGroup parent = (ViewGroup) webView.getParent();
                parent.removeView(webView);
            }
            webView.setLayoutParams(rlp);
            fragmentContainer.addView(webView);
            // A clickable bar keeps taps on it from reaching the web view underneath.
            mNavigationBar.setClickable(true);
            mNavigationBar.bringToFront();
            return fragmentContainer;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * Clears Leoma's recorded web view, detaches the web view from its parent, and only then
     * destroys it.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        Leoma.getInstance().resetRecordWebView();
        if (mCorpWebView.getWebView() != null) {//清除掉Fragment和webview的索引
            ViewGroup parent = (ViewGroup) mCorpWebView.getWebView().getParent();
            if (parent != null) {//和WebView分离
                parent.removeView(mCorpWebView.getWebView());
            }
        }
        mCorpWebView.onDestroy();
    }

    /**
     * Removes the loading overlay at once, then passes the error on to the optional listener.
     */
    @Override
    public void onLoadWVError() {
        CorpLog.e("WebViewComponent", "onLoadWVError called");
        hideLoading(0);
        if (onLoadErrorListener != null) {
            CorpLog.e("WebViewComponent", "calling onLoadErrorListener");
            onLoadErrorListener.onLoadError();
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        mCorpWebView.onPause();
    }

    @Override
    public void onResume() {
        super.onResume();
        mCorpWebView.onResume();
    }

    /**
     * Reloads only when state is being restored, not when the view is first created.
     */
    @Override
    public void onViewStateRestored(@Nullable Bundle savedInstanceState) {
        super.onViewStateRestored(savedInstanceState);
        if (savedInstanceState != null) {
            reloadWebView();
        }
    }

    /**
     * 识别二维码
     */
    public Result parsePic(Bitmap bitmap) {
        com.google.zxing.Result result = null;
        Hashtable<DecodeHintType, String> hints = new Hashtable<DecodeHintType, String>();
        hints.put(DecodeHintType.CHARACTER_SET, "utf-8");
        com.google.zxing.Reader reader = new QRCodeReader();
        int picWidth = bitmap.getWidth();
        int picHeight = bitmap.getHeight();
        int[] pixels = new int[picWidth * picHeight];
        // 逐点取像素
        bitmap.getPixels(pixels, 0, picWidth, 0, 0, picWidth, picHeight);
        RGBLuminanceSource source = new RGBLuminanceSource(picWidth, picHeight, pixels);
        BinaryBitmap bb = new BinaryBitmap(new HybridBinarizer(source));
        try {
            result = reader.decode(bb, hints);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return result;
    }

    public void postUrl(final String url, final byte[] postData) {
        CorpTaskDispatcher.runOnUIThread(new Runnable() {
            @Override
            public void run() {
                getCorpWebView(WebViewComponent.this).postUrl(url, postData);
            }
        });
    }

    /**
     * Used by the refresh button and by state restore; posted to the UI thread.
     */
    public void reloadWebView() {
        CorpTaskDispatcher.runOnUIThread(new Runnable() {
            @Override
            public void run() {
                getCorpWebView(WebViewComponent.this).reload();
            }
        });
    }

    public void setEnvironmentConfig(String environmentConfig) {
        this.environmentConfig = environmentConfig;
    }

    public void setEnvironmentDetail(String environmentDetail) {
        this.environmentDetail = environmentDetail;
    }

    /**
     * Does nothing before the web view exists. The bar title is updated only once onCreateView has
     * set mNavigationBar, on the UI thread; any exception is printed and dropped.
     */
    public void setFrameTitle(final String title) {
        try {
            if (mCorpWebView == null) return;
            mCorpWebView.setFrameTitle(title);
            if (mNavigationBar != null) {
                CorpTaskDispatcher.runOnUIThread(new Runnable() {
                    @Override
                    public void run() {
                        getNavigationBar(WebViewComponent.this).setTitle(title);
                    }
                });
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Builds new layout params on each call. When shown with style 2, the web view gets the 42dp
     * top margin used in onCreateView; otherwise it fills the container. The visible branch reads
     * navigationBarModel, so that branch needs a model.
     */
    public void setIsDisplay(boolean isDisplay) {
        ViewGroup.LayoutParams rlp = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        if (isDisplay) {
            mNavigationBar.setVisibility(View.VISIBLE);
            if (navigationBarModel.getStyle() == 2) {
                ((RelativeLayout.LayoutParams) rlp).setMargins(0, ConvertUtils.dipToPx(42.0F), 0, 0);
            }
        } else {
            mNavigationBar.setVisibility(View.GONE);
        }
        mCorpWebView.getWebView().setLayoutParams(rlp);
    }

    public void setJsBackMethod(String jsMethod) {
        mCorpWebView.setJsBackMethod(jsMethod);
    }

    public void setOnLoadErrorListener(OnLoadErrorListener onLoadErrorListener) {
        this.onLoadErrorListener = onLoadErrorListener;
    }

    public void setSiteUrl(String siteUrl) {
        this.siteUrl = siteUrl;
    }

    /**
     * Does nothing while the bar is hidden. While loading, the bar shows the localized "return"
     * string; otherwise it shows the model's preTitle.
     */
    @Override
    public void shouldUpdateBackText(boolean isLoading) {
        if (mNavigationBar.getVisibility() == View.VISIBLE)
            mNavigationBar.setPreTitle(isLoading ? getResources().getString(R.string.dialog_return) : navigationBarModel.getPreTitle());
    }

    public void stopLoading() {
        CorpTaskDispatcher.runOnUIThread(new Runnable() {
            @Override
            public void run() {
                getCorpWebView(WebViewComponent.this).stopLoading();
            }
        });
    }

    public void updateIndex(int index) {
        mIndex = index;
    }

    /**
     * Downloads synchronously on the calling thread, so it must run off the main thread. The cast
     * requires an http or https URL; any other scheme throws, and the catch shows the failure
     * toast.
     */
    public void url2bitmap(String url) {
        try {
            Bitmap bm;
            URL aURL = new URL(url);
            URLConnection conn = aURL.openConnection();
            // getContentLength already opens the connection, so the connect() call that follows
            // has no further effect.
            int file_size = ((HttpURLConnection) conn).getContentLength();
            conn.connect();
            InputStream is = conn.getInputStream();
            // A response without a length (chunked) gives -1, which the sized buffer refuses.
            BufferedInputStream bis = file_size > 0 ? new BufferedInputStream(is, file_size) : new BufferedInputStream(is);
            bm = BitmapFactory.decodeStream(bis);

            bis.close();
            is.close();

            // A body that does not decode as an image is skipped without a toast; only decoded
            // bitmaps are saved.
            if (bm != null) {
                save2Album(bm);
            }
        } catch (Exception e) {
            activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    Toast.makeText(attachedContext, "保存失败", Toast.LENGTH_SHORT).show();
                }
            });
            e.printStackTrace();
        }
    }

    /**
     * Exposes the CorpWebView through the WebViewOperationDelegate interface.
     */
    public WebViewOperationDelegate webView() {
        return mCorpWebView;
    }

    public void webViewGoBack() {
        mCorpWebView.goBack();
    }
}
