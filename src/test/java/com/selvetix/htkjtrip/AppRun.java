package com.selvetix.htkjtrip;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.app.DownloadManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.CookieManager;
import android.webkit.WebChromeClient;
import android.webkit.WebResourceRequest;
import android.webkit.WebResourceResponse;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.ctrip.ubt.mobile.UbtTestSupport;
import com.ctrip.ubt.mobilev2.upload.UploadProcessHost;
import com.pf.devops.DevopsTestSupport;
import com.selvetix.htkjtrip.config.CorpConfig;
import com.selvetix.htkjtrip.config.MainApplication;
import com.selvetix.htkjtrip.corpfoundation.base.Config;
import com.selvetix.htkjtrip.corpfoundation.http.TravelHTTPClient;
import com.selvetix.htkjtrip.host.WebViewHost;
import com.selvetix.htkjtrip.leoma.LeomaInterface;
import com.selvetix.htkjtrip.model.navigator.CorpBusinessNavigator;
import com.selvetix.htkjtrip.share.util.ShareUtil;
import com.selvetix.htkjtrip.ui.fragment.WebViewComponent;
import com.selvetix.htkjtrip.ui.widget.CorpPicExhibitionView;
import com.selvetix.htkjtrip.ui.widget.CorpSplashView;
import com.selvetix.htkjtrip.ui.widget.CorpWebView;
import com.selvetix.htkjtrip.util.CookieUtils;
import com.selvetix.htkjtrip.util.SPUtils;
import com.travel.crec.android.R;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowDownloadManager;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.lang.reflect.Field;
import java.net.HttpURLConnection;
import java.net.URI;
import java.net.URL;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.Callable;
import java.util.concurrent.FutureTask;
import java.util.concurrent.TimeUnit;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import standin.StandInServer;

/**
 * Test harness: the app as it runs on a phone. It starts the stand-in server and the hosts a phone
 * would supply (ARouter's route scan, the web engine's page loads, the analytics SDK's process
 * name), then the real MainApplication and the launcher intent's screen, and follows the screens
 * the app starts. The test plays the user (taps) and the page (calls into window.LeomaCore).
 * <p>
 * A test class using it is annotated {@code @LazyApplication(LazyApplication.LazyLoad.ON)} so that
 * the application is created by {@link #start} after the hosts are ready; the host shadows come
 * from this package's robolectric.properties.
 */
public final class AppRun {

    /** How the run launches the app. */
    public enum Launch {
        /** First launch: stops at the privacy-policy dialog. */
        FIRST,
        /** First launch; the user taps Disagree. */
        DISAGREE,
        /** First launch; the user taps Agree and the app goes on to the main web screen. */
        ACCEPT,
        /**
         * A launch after the policy was accepted in an earlier run: the test's application is
         * {@link AcceptedEarlier}. Goes on to the main web screen.
         */
        LATER
    }

    /** How long a wait for the app may take, in real time. */
    private static final long TIMEOUT_MS = 30000;
    private static final Pattern SUBRESOURCE = Pattern.compile("(?:src|href)\\s*=\\s*[\"']([^\"'#]+\\.(?:js|css|png|jpg))[\"']");

    public final StandInServer server;
    public final MainApplication app;
    /** The default uncaught-exception handler the app set at its start. */
    public final Thread.UncaughtExceptionHandler appCrashHandler;
    /** The app's screens, in the order they were opened. */
    private final List<ActivityController<? extends Activity>> screens = new ArrayList<>();
    private final Map<WebView, Integer> pagesLoaded = new HashMap<>();
    private final Map<WebView, String> pages = new HashMap<>();
    private final HandlerThread javaBridge = new HandlerThread("JavaBridge");
    /** CorpConfig's server addresses before the run, put back at its end. */
    private final String[] settingsBefore;
    private Watcher watcher;

    private AppRun(StandInServer server, MainApplication app, Thread.UncaughtExceptionHandler appCrashHandler,
                   String[] settingsBefore) {
        this.server = server;
        this.app = app;
        this.appCrashHandler = appCrashHandler;
        this.settingsBefore = settingsBefore;
        javaBridge.start();
    }

    /**
     * Starts the stand-in server, then the app, and launches it from the launcher intent as the
     * launch says; returns once the launch's last screen is shown (for ACCEPT and LATER, the main
     * web screen with its page loaded).
     */
    public static AppRun start(Launch launch) throws Exception {
        return start(launch, null);
    }

    /** Sees each screen once it is shown (its pages loaded). */
    public interface Watcher {
        void shown(AppRun run, Activity screen) throws Exception;
    }

    /** As {@link #start(Launch)}, telling the watcher of each screen as it is shown. */
    public static AppRun start(Launch launch, Watcher watcher) throws Exception {
        if (RuntimeEnvironment.application != null) {
            throw new IllegalStateException("the application was created before AppRun.start: annotate the test "
                    + "@LazyApplication(LazyApplication.LazyLoad.ON)");
        }
        String[] settingsBefore = {CorpConfig.PRODUCTION_URL, CorpConfig.SERVER_H5_VERSION, CorpConfig.googleConvertURL};
        freshProcess();
        StandInServer server = StandInServer.startForApp();
        AppRun run = null;
        try {
            Thread.UncaughtExceptionHandler host = Thread.getDefaultUncaughtExceptionHandler();
            MainApplication app = (MainApplication) RuntimeEnvironment.getApplication();
            Thread.UncaughtExceptionHandler appCrashHandler = Thread.getDefaultUncaughtExceptionHandler();
            // A crash kills the app's process on a phone; here it must fail the test, not end the JVM.
            Thread.setDefaultUncaughtExceptionHandler(host);
            run = new AppRun(server, app, appCrashHandler, settingsBefore);
            run.watcher = watcher;
            UploadProcessHost.present(app);
            if (launch == Launch.LATER) {
                if (!(app instanceof AcceptedEarlier)) {
                    throw new IllegalStateException("Launch.LATER needs @Config(application = AppRun.AcceptedEarlier.class)");
                }
            } else {
                DevopsTestSupport.resetSdk();
            }
            run.open(app.getPackageManager().getLaunchIntentForPackage(app.getPackageName()));
            if (launch == Launch.DISAGREE || launch == Launch.ACCEPT) {
                run.tap(ShadowDialog.getLatestDialog().findViewById(
                        launch == Launch.ACCEPT ? R.id.btn_yes_agree : R.id.btn_dont_agree));
            }
            if (launch == Launch.ACCEPT || launch == Launch.LATER) {
                run.follow("com.selvetix.htkjtrip.ui.activity.GuideActivity");
                run.follow("com.selvetix.htkjtrip.ui.activity.WebViewActivity");
            }
            return run;
        } catch (Exception | Error e) {
            if (run != null) {
                run.stop();
            } else {
                server.stop();
                System.clearProperty(StandInServer.SETTING);
            }
            throw e;
        }
    }

    /**
     * The app's files as an earlier run left them after the user accepted the policy (what
     * LaunchActivity stores on Agree), written before the real MainApplication.onCreate reads them.
     */
    public static class AcceptedEarlier extends MainApplication {
        @Override
        public void onCreate() {
            getSharedPreferences("data", MODE_PRIVATE).edit().putString("isFirst", "1").commit();
            CorpConfig.init(this);
            SPUtils.getInstance().put("initLBSDK", true);
            super.onCreate();
        }
    }

    /** The screen shown now: the last one opened that has not finished. */
    public Activity screen() {
        for (int i = screens.size() - 1; i >= 0; i--) {
            Activity activity = screens.get(i).get();
            if (!activity.isFinishing() && !activity.isDestroyed()) {
                return activity;
            }
        }
        return null;
    }

    public List<Activity> screens() {
        List<Activity> all = new ArrayList<>();
        for (ActivityController<? extends Activity> screen : screens) {
            all.add(screen.get());
        }
        return all;
    }

    /** Opens the screen an intent names, as the system does, and loads its web pages. */
    public Activity open(Intent intent) throws Exception {
        Class<? extends Activity> type = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
        ActivityController<? extends Activity> screen = Robolectric.buildActivity(type, intent);
        screens.add(screen);
        screen.setup();
        idle();
        loadPages();
        if (watcher != null) {
            watcher.shown(this, screen.get());
        }
        return screen.get();
    }

    /**
     * Re-creates the screen shown now, as the system does on a configuration change, and returns
     * the new one; its pages load at the next loadPages (or any step that loads them).
     */
    public Activity recreate() {
        for (int i = screens.size() - 1; i >= 0; i--) {
            if (screens.get(i).get() == screen()) {
                screens.get(i).recreate();
                idle();
                return screens.get(i).get();
            }
        }
        throw new AssertionError("no screen is shown");
    }

    /** Taps a view, as the user does, and lets the app act on it. */
    public void tap(View view) throws Exception {
        view.performClick();
        idle();
        loadPages();
    }

    /**
     * Waits for the app to start the screen of the given class (letting simulated time run, as
     * timers do on a phone), opens it and returns it.
     */
    public Activity follow(String activityClass) throws Exception {
        long end = System.currentTimeMillis() + TIMEOUT_MS;
        while (System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            Intent intent;
            while ((intent = shadowOf(app).getNextStartedActivity()) != null) {
                if (intent.getComponent() != null && activityClass.equals(intent.getComponent().getClassName())) {
                    return open(intent);
                }
            }
            Thread.sleep(10);
        }
        throw new AssertionError("the app did not start " + activityClass);
    }

    /**
     * Answers the app's next permission request as the user does in the system's dialog: opens
     * the PermissionActivity the app started, grants what it asked for (or leaves it denied) and
     * hands the activity the result, which closes it.
     */
    public void answerPermissions(boolean grant) throws Exception {
        Activity asking = follow("com.selvetix.htkjtrip.corpfoundation.permission.PermissionActivity");
        ShadowActivity.PermissionsRequest request = shadowOf(asking).getLastRequestedPermission();
        int[] results = new int[request.requestedPermissions.length];
        Arrays.fill(results, grant ? PackageManager.PERMISSION_GRANTED : PackageManager.PERMISSION_DENIED);
        if (grant) {
            shadowOf(app).grantPermissions(request.requestedPermissions);
        }
        asking.onRequestPermissionsResult(request.requestCode, request.requestedPermissions, results);
        idle();
        // it finished itself: the system closes it and the screen below is current again
        screens.get(screens.size() - 1).pause().stop().destroy();
        loadPages();
    }

    /** The next intent the app started for an activity (of this app or another), or null. */
    public Intent nextStarted() {
        return shadowOf(app).getNextStartedActivity();
    }

    /**
     * Waits for the app to start an activity for a result with this request code from the screen
     * (a system picker, a save dialog) and returns it; the activity's earlier plain starts are
     * passed over. The test answers it with shadowOf(screen).receiveResult(...).
     */
    public ShadowActivity.IntentForResult awaitStartedForResult(Activity screen, int requestCode) throws Exception {
        return await(() -> {
            ShadowActivity.IntentForResult next;
            while ((next = shadowOf(screen).getNextStartedActivityForResult()) != null) {
                if (next.requestCode == requestCode) {
                    return next;
                }
            }
            return null;
        });
    }

    /** Runs what is due on the main thread, without moving the clock. */
    public void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Moves the app's clock on, running the timers that fall due. */
    public void advance(long millis) throws Exception {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
        loadPages();
    }

    /** Waits (in real time, running the main thread) until the condition gives a non-null value. */
    public <T> T await(Callable<T> condition) throws Exception {
        long end = System.currentTimeMillis() + TIMEOUT_MS;
        while (true) {
            idle();
            T value = condition.call();
            if (value != null) {
                return value;
            }
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("timed out waiting");
            }
            Thread.sleep(20);
        }
    }

    // ---- the system's download service

    /**
     * Host side: does what the system's download service does with the downloads the app has
     * enqueued and that are not done yet: fetches each URI (of this machine; others fail) to its
     * destination file, marks it successful with its size, and broadcasts ACTION_DOWNLOAD_COMPLETE.
     * Returns how many it completed.
     */
    public int completeDownloads() throws Exception {
        ShadowDownloadManager downloads = shadowOf((DownloadManager) app.getSystemService(Context.DOWNLOAD_SERVICE));
        int done = 0;
        for (long id = 0, seen = 0; seen < downloads.getRequestCount() && id < 10000; id++) {
            DownloadManager.Request request = downloads.getRequest(id);
            if (request == null) {
                continue;
            }
            seen++;
            ShadowDownloadManager.ShadowRequest shadow = shadowOf(request);
            if (shadow.getStatus() == DownloadManager.STATUS_SUCCESSFUL || shadow.getStatus() == DownloadManager.STATUS_FAILED) {
                continue;
            }
            if (!onThisMachine(shadow.getUri().toString())) {
                shadow.setStatus(DownloadManager.STATUS_FAILED);
                continue;
            }
            File file = new File(shadow.getDestination().getPath());
            file.getParentFile().mkdirs();
            HttpURLConnection connection = (HttpURLConnection) new URL(shadow.getUri().toString()).openConnection();
            try (InputStream in = connection.getInputStream(); OutputStream out = new FileOutputStream(file)) {
                in.transferTo(out);
            } catch (IOException e) {
                shadow.setStatus(DownloadManager.STATUS_FAILED);
                continue;
            } finally {
                connection.disconnect();
            }
            shadow.setTotalSize(file.length());
            shadow.setBytesSoFar(file.length());
            shadow.setStatus(DownloadManager.STATUS_SUCCESSFUL);
            app.sendBroadcast(new Intent(DownloadManager.ACTION_DOWNLOAD_COMPLETE)
                    .putExtra(DownloadManager.EXTRA_DOWNLOAD_ID, id).setPackage(app.getPackageName()));
            done++;
        }
        idle();
        return done;
    }

    // ---- the web engine's part

    /** The web view of the frame on top of CorpBusinessNavigator's stack. */
    public CorpWebView webView() {
        WebViewComponent frame = CorpBusinessNavigator.getInstance().currentWV();
        return frame == null ? null : WebViewComponent.getCorpWebView(frame);
    }

    /** The HTML the web view was given for its last page (for the app's own pages, with the Leoma scripts). */
    public String page(WebView webView) {
        return pages.get(webView);
    }

    /**
     * Loads, as the web engine does, every page the app asked a web view of the current screen to
     * load since the last call: the main document through the client's shouldInterceptRequest
     * (the engine fetches it itself when the client does not), onPageStarted, each script, style
     * sheet and image the page names (shouldInterceptRequest, onLoadResource), then progress 100
     * and onPageFinished. Hosts other than this machine are not looked up: their pages fail with
     * ERROR_HOST_LOOKUP.
     */
    public void loadPages() throws Exception {
        Activity screen = screen();
        if (screen == null) {
            return;
        }
        for (WebView webView : webViews(screen.getWindow().getDecorView(), new ArrayList<>())) {
            WebViewHost host = Shadow.extract(webView);
            List<String> urls = host.pageLoads();
            int done = pagesLoaded.getOrDefault(webView, 0);
            pagesLoaded.put(webView, urls.size());
            for (String url : urls.subList(done, urls.size())) {
                load(webView, url);
            }
        }
    }

    private void load(WebView webView, String url) throws Exception {
        WebViewHost host = Shadow.extract(webView);
        WebViewClient client = host.getWebViewClient();
        if (client == null) {
            return;
        }
        String html;
        boolean failed = false;
        try {
            html = onEngineThread(() -> {
                WebResourceResponse response = client.shouldInterceptRequest(webView, new Request(url, true));
                return response != null && response.getData() != null ? read(response.getData()) : fetch(url);
            });
        } catch (java.util.concurrent.ExecutionException e) {
            if (!(e.getCause() instanceof IOException)) {
                throw e;
            }
            html = null;
            failed = true;
        }
        pages.put(webView, html);
        if (!url.equals(webView.getUrl())) {
            host.pushEntryToHistory(url);
        }
        client.onPageStarted(webView, url, null);
        if (html == null && url.startsWith("http") && !onThisMachine(url)) {
            client.onReceivedError(webView, WebViewClient.ERROR_HOST_LOOKUP, "net::ERR_NAME_NOT_RESOLVED", url);
        }
        idle();
        if (failed) {
            client.onReceivedError(webView, WebViewClient.ERROR_CONNECT, "net::ERR_CONNECTION_REFUSED", url);
            idle();
        }
        Set<String> resources = new LinkedHashSet<>();
        Matcher matcher = SUBRESOURCE.matcher(html == null ? "" : html);
        while (matcher.find()) {
            resources.add(URI.create(url).resolve(matcher.group(1)).toString());
        }
        for (String resource : resources) {
            onEngineThread(() -> client.shouldInterceptRequest(webView, new Request(resource, false)));
            client.onLoadResource(webView, resource);
        }
        WebChromeClient chrome = host.getWebChromeClient();
        if (chrome != null) {
            chrome.onProgressChanged(webView, 100);
        }
        client.onPageFinished(webView, url);
        idle();
    }

    private static List<WebView> webViews(View view, List<WebView> found) {
        if (view instanceof WebView) {
            found.add((WebView) view);
        } else if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                webViews(group.getChildAt(i), found);
            }
        }
        return found;
    }

    /**
     * The main document as the engine fetches it when the app does not intercept it: assets, and
     * pages of this machine; null for what cannot be had; an IOException when a server of this
     * machine cannot be reached (the engine then reports the error).
     */
    private String fetch(String url) throws IOException {
        if (url.startsWith("file:///android_asset/")) {
            try (InputStream in = app.getAssets().open(url.substring("file:///android_asset/".length()))) {
                return read(in);
            }
        }
        if (!url.startsWith("http") || !onThisMachine(url)) {
            return null;
        }
        HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
        if (connection.getResponseCode() >= 400) {
            return null;
        }
        try (InputStream in = connection.getInputStream()) {
            return read(in);
        } finally {
            connection.disconnect();
        }
    }

    /** Only this machine is reached (the stand-in server); other hosts are not looked up. */
    private static boolean onThisMachine(String url) {
        String host = Uri.parse(url).getHost();
        return "127.0.0.1".equals(host) || "localhost".equals(host);
    }

    private static String read(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        in.transferTo(out);
        return out.toString("UTF-8");
    }

    /** Runs a step of the engine off the main thread (as the engine's network thread), running the main thread meanwhile. */
    private <T> T onEngineThread(Callable<T> step) throws Exception {
        FutureTask<T> task = new FutureTask<>(step);
        Thread thread = new Thread(task, "WebEngine");
        thread.start();
        return waitFor(task);
    }

    private <T> T waitFor(FutureTask<T> task) throws Exception {
        long end = System.currentTimeMillis() + TIMEOUT_MS;
        while (!task.isDone()) {
            idle();
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("timed out waiting for the page's side");
            }
            try {
                return task.get(10, TimeUnit.MILLISECONDS);
            } catch (java.util.concurrent.TimeoutException e) {
                // keeps the main thread running while the other thread works
            }
        }
        return task.get();
    }

    /** A request of the main frame or of a resource. */
    private static final class Request implements WebResourceRequest {
        private final Uri url;
        private final boolean mainFrame;

        Request(String url, boolean mainFrame) {
            this.url = Uri.parse(url);
            this.mainFrame = mainFrame;
        }

        @Override public Uri getUrl() { return url; }
        @Override public boolean isForMainFrame() { return mainFrame; }
        @Override public boolean isRedirect() { return false; }
        @Override public boolean hasGesture() { return false; }
        @Override public String getMethod() { return "GET"; }
        @Override public Map<String, String> getRequestHeaders() { return Collections.emptyMap(); }
    }

    // ---- the page's part of the bridge

    /**
     * Calls window.LeomaCore.Invoke(json) of the current web view as the page does (on the
     * engine's JavaBridge thread) and returns its synchronous answer.
     */
    public String invoke(String json) throws Exception {
        return invoke(webView(), json);
    }

    public String invoke(WebView webView, String json) throws Exception {
        LeomaInterface leomaCore = (LeomaInterface) ((WebViewHost) Shadow.extract(webView)).getJavascriptInterface("LeomaCore");
        FutureTask<String> task = new FutureTask<>(() -> leomaCore.Invoke(json));
        new Handler(javaBridge.getLooper()).post(task);
        String answer = waitFor(task);
        idle();
        loadPages();
        return answer;
    }

    /**
     * The page goes to a URL (a tapped link, location.href): the engine asks the app's client
     * first and goes there itself when the client leaves it. Returns whether the app took it.
     */
    public boolean navigate(String url) throws Exception {
        WebView webView = webView();
        WebViewHost host = Shadow.extract(webView);
        boolean taken = host.getWebViewClient().shouldOverrideUrlLoading(webView, new Request(url, true));
        if (!taken) {
            host.navigate(url);
        }
        idle();
        loadPages();
        return taken;
    }

    /** The scripts the app ran in the current web view's page, oldest first. */
    public List<String> scripts() {
        return ((WebViewHost) Shadow.extract(webView())).scripts();
    }

    /** The window.Leoma.CallBack(...) scripts among them: the later answers to the page. */
    public List<String> callbacks() {
        List<String> callbacks = new ArrayList<>();
        for (String script : scripts()) {
            if (script.contains("Leoma.CallBack(")) {
                callbacks.add(script);
            }
        }
        return callbacks;
    }

    /** Waits for the callback script of a callBack id and returns it. */
    public String awaitCallback(String callBackId) throws Exception {
        return await(() -> {
            for (String script : callbacks()) {
                if (script.contains("CallBack(\"" + callBackId + "\"")) {
                    return script;
                }
            }
            return null;
        });
    }

    // ---- the end of the run

    /** Closes the app's screens and the stand-in server, leaving the process state for the next run. */
    public void stop() throws Exception {
        for (int i = screens.size() - 1; i >= 0; i--) {
            Activity activity = screens.get(i).get();
            if (!activity.isDestroyed()) {
                try {
                    screens.get(i).pause().stop().destroy();
                } catch (RuntimeException e) {
                    // an activity that finished itself half way; the next run does not see it
                }
            }
        }
        for (Dialog dialog : ShadowDialog.getShownDialogs()) {
            dialog.dismiss();
        }
        idle();
        // The picture viewer is one instance per process.
        set(CorpPicExhibitionView.class, null, "instance", null);
        javaBridge.quitSafely();
        DevopsTestSupport.resetSdk();
        server.stop();
        System.clearProperty(StandInServer.SETTING);
        CorpConfig.PRODUCTION_URL = settingsBefore[0];
        CorpConfig.SERVER_H5_VERSION = settingsBefore[1];
        CorpConfig.googleConvertURL = settingsBefore[2];
        TravelHTTPClient.setBaseUrl(Config.BASE_URL);
    }

    /**
     * The state a new process starts with, for what lives in statics across Robolectric's tests:
     * ARouter not initialised, the analytics agent not started, no web frames nor error mask, and
     * the values the app's start sets.
     */
    private static void freshProcess() throws Exception {
        set(Class.forName("com.alibaba.android.arouter.launcher.ARouter"), null, "hasInit", false);
        set(Class.forName("com.alibaba.android.arouter.launcher._ARouter"), null, "hasInit", false);
        java.lang.reflect.Method clear = Class.forName("com.alibaba.android.arouter.core.Warehouse").getDeclaredMethod("clear");
        clear.setAccessible(true);
        clear.invoke(null);
        UbtTestSupport.freshAgent();
        CorpConfig.GLOBAL_DEVICE_NO = null;
        CorpConfig.GLOBAL_DEVICE_NO_TYPE = null;
        Config.LOG_SESSION = null;
        Config.CURRENT_LANGUAGE = null;
        Config.SYSTEM_LANGUAGE = null;
        // The download provider numbers downloads from 1 (0 is the app's "no download"); Robolectric from 0.
        set(ShadowDownloadManager.class, null, "queueCounter", 0L);
        CorpConfig.downloadID = 0;
        CorpConfig.downloadApkName = null;
        CorpConfig.downloadInstallStarted = false;
        // the bridge (its handlers and the permissions it asked for) and the location singletons,
        // which hold the last run's system services
        set(Class.forName("com.selvetix.htkjtrip.leoma.Leoma"), null, "instance", null);
        set(Class.forName("com.selvetix.htkjtrip.maplocation.location.LocationManager"), null, "instance", null);
        set(Class.forName("com.selvetix.htkjtrip.maplocation.location.AMapLocationManager"), null, "aMapLocationManager", null);
        set(Class.forName("com.selvetix.htkjtrip.maplocation.location.GoogleLocationManager"), null, "googleLocManager", null);
        com.selvetix.htkjtrip.model.handler.Business.smsHandlers.clear();
        set(CorpBusinessNavigator.class, null, "mCorpBusinessNavigator", null);
        set(CorpSplashView.class, null, "instance", null);
        set(ShareUtil.class, null, "mRootPath", null);
        // FileProvider keeps the folders of each authority it has read: a new process reads this run's.
        set(androidx.core.content.FileProvider.class, null, "sCache", new java.util.HashMap<>());
        // Each test has a new web cookie store, as a new process has; CookieUtils keeps the one it found first.
        set(CookieUtils.class, null, "cookieManager", CookieManager.getInstance());
        freshPicasso();
    }

    /** Picasso's singleton keeps the threads of the run that made it; a new process makes its own. */
    public static void freshPicasso() throws Exception {
        set(com.squareup.picasso.Picasso.class, null, "singleton", null);
    }

    private static void set(Class<?> type, Object target, String name, Object value) throws Exception {
        Field field = type.getDeclaredField(name);
        field.setAccessible(true);
        field.set(target, value);
    }
}
