/*
 * Drives page navigation for the app. A request (InitFrame) enters through prepareNavigation,
 * which picks or builds the target fragment, sets its site URL, injected environment scripts and
 * navigation bar, then either moves at once or waits. A later doNavigation call maps the request
 * to a NavigationType and, after a capped delay, navigateAfterDelay performs the move. Two stacks
 * are kept in step: viewStack holds every shown fragment, and wvStack holds only the
 * WebViewComponent ones, updated by updateWebViewStack after each move. preData holds the single
 * pending request, and finishNavigation clears it together with loadingView, url, navigationBar
 * and needReload, while a PageOutTimer ends requests that never complete.
 */
package com.selvetix.htkjtrip.model.navigator;

import android.os.Bundle;
import android.text.TextUtils;

import androidx.fragment.app.Fragment;

import com.selvetix.htkjtrip.config.CorpConfig;
import com.selvetix.htkjtrip.config.CorpEngine;
import com.selvetix.htkjtrip.corpfoundation.base.ActivityStack;
import com.selvetix.htkjtrip.corpfoundation.base.Config;
import com.selvetix.htkjtrip.corpfoundation.base.CorpTaskDispatcher;
import com.selvetix.htkjtrip.corpfoundation.base.FragmentStack;
import com.selvetix.htkjtrip.corpfoundation.logger.CorpLog;
import com.selvetix.htkjtrip.corpfoundation.utils.ConvertUtils;
import com.selvetix.htkjtrip.corpfoundation.utils.IOUtils;
import com.selvetix.htkjtrip.leoma.Leoma;
import com.selvetix.htkjtrip.leoma.NavigatorInterface;
import com.selvetix.htkjtrip.leoma.model.FragmentNaviModel;
import com.selvetix.htkjtrip.leoma.model.FrameReady;
import com.selvetix.htkjtrip.leoma.model.InitFrame;
import com.selvetix.htkjtrip.leoma.model.NavigationBarModel;
import com.selvetix.htkjtrip.leoma.model.NavigationType;
import com.selvetix.htkjtrip.leoma.model.TransitionAnimationGenerator;
import com.selvetix.htkjtrip.ui.fragment.BaseFragment;
import com.selvetix.htkjtrip.ui.fragment.WebViewComponent;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * app核心导向类
 */
public class CorpBusinessNavigator {

    /**
     * Upper bound in milliseconds on the delay doNavigation waits before navigating, so a frame
     * delay of 1000 becomes 700.
     */
    private static final int MAX_OFFSET = 700;

    /**
     * Lazily created shared instance handed out by getInstance.
     */
    private static CorpBusinessNavigator mCorpBusinessNavigator;
    private final String TAG = CorpBusinessNavigator.class.getSimpleName();
    /**
     * Pending navigation request, null when none is in progress; set by prepareNavigation and
     * cleared by finishNavigation.
     */
    private InitFrame preData;
    /**
     * Host set by inject that performs the fragment transactions and creates web views; it must be
     * injected before any navigation or web view creation.
     */
    private NavigatorInterface mINavigator;
    /**
     * Every shown fragment, with the root at index 0 and the current view on top.
     */
    private FragmentStack viewStack = new FragmentStack();
    /**
     * Only the WebViewComponent entries of viewStack, in the same order, maintained by
     * updateWebViewStack.
     */
    private FragmentStack wvStack = new FragmentStack();
    /**
     * Frame data passed to initWebView; finishNavigation does not reset it, so it carries over to
     * later requests whose frame has no data.
     */
    private JsonObject siteData;
    /**
     * True for a backward request that has a frame; initFrame then reuses the target view's own
     * scripts, and initLoadingWebView reloads the view when no URL is set.
     */
    private boolean needReload;
    /**
     * Frame site URL after UTF-8 conversion, possibly replaced by a site entrance URL from
     * CorpEngine.
     */
    private String url;
    private NavigationBarModel navigationBar;
    /**
     * Fragment the pending request will show, either supplied by the request, newly created or
     * taken from viewStack.
     */
    private Fragment loadingView;

    private CorpBusinessNavigator() {
    }

    /**
     * Picks the fragment the navigation will show. A tab gets a new web view at the current top
     * index, because it replaces the top. A push or a modal gets a new web view one above the top.
     * A backward move reuses a fragment already on viewStack. Any other kind leaves loadingView
     * null.
     */
    private void createLoadingWebView() {
        WebViewComponent loadingWebView = null;
        if (preData.isTab()) {
            loadingWebView = generateWebView(navigationBar, getCurrentViewIndex());
        } else if (preData.isBackward()) {
            int toIndex = getCurrentViewIndex() - 1;
            // Integer.MAX_VALUE means no explicit index, so with four views (top index 3) the
            // target is index 2.
            toIndex = preData.getIndex() != Integer.MAX_VALUE ? preData.getIndex() : toIndex;
            // Reaching index 0 marks the request as root, so navigateBackAndFinish and
            // doNavigation use the back-to-root path.
            if (toIndex == 0) {
                preData.setRoot(true);
            }
            loadingView = viewStack.get(toIndex);
            CorpLog.e(TAG, "toIndex is " + toIndex);
            return;
        } else {
            if (!preData.isPush() && !preData.isModal()) {
                return;
            }
            loadingWebView = generateWebView(navigationBar, getCurrentViewIndex() + 1);
        }

        loadingView = loadingWebView;
    }

    /**
     * Ends the pending request: the request fields are reset at once, and after delayMillis, if
     * execJS is set, the request's cancel function is called as "<name>()" in whatever web view is
     * then on top.
     */
    private void finishNavigation(long delayMillis, final boolean execJS) {
        // Captured because preData is nulled below before the posted runnable runs.
        final InitFrame request = preData;
        CorpTaskDispatcher.runOnUIThread(new Runnable() {
            @Override
            public void run() {
                if (execJS && currentView() instanceof WebViewComponent) {
                    WebViewComponent webView = (WebViewComponent) currentView();
                    webView.executeJS(request.getCancelFunc() + "()", null);
                }
            }
        }, delayMillis);
        loadingView = null;
        preData = null;
        url = null;
        navigationBar = null;
        needReload = false;
    }

    /**
     * The bar model travels to the web view as the "KEY_BAR_DTO" argument, and the index stamped
     * on it is the viewStack position it is meant to take.
     */
    private WebViewComponent generateWebView(NavigationBarModel barModel, int index) {
        WebViewComponent webView = (WebViewComponent) mINavigator.generateWebView();
        Bundle bundle = new Bundle();
        bundle.putSerializable("KEY_BAR_DTO", barModel);
        webView.updateIndex(index);
        webView.setArguments(bundle);
        webView.initWebView();
        return webView;
    }

    /**
     * Double-checked creation, so concurrent first calls still yield one instance.
     */
    public static CorpBusinessNavigator getInstance() {
        if (mCorpBusinessNavigator == null) {
            synchronized (CorpBusinessNavigator.class) {
                if (mCorpBusinessNavigator == null) {
                    mCorpBusinessNavigator = new CorpBusinessNavigator();
                }
            }
        }
        return mCorpBusinessNavigator;
    }

    /**
     * Resolves the URL and environment scripts for loadingView. A URL that is a key of
     * CorpConfig.CORPSITES is swapped for that site's entrance URL while the inject script is
     * generated. Otherwise a new page generates scripts from its path relative to the home
     * location, and a reload pushes the view's existing scripts back into Leoma. In each frame
     * case the current Leoma scripts are then copied onto the view, so loadingView has to be a
     * WebViewComponent whenever a frame is given.
     */
    private void initFrame() {
        String injectData = null;
        if (preData.getFrame() != null && !TextUtils.isEmpty(preData.getFrame().getInjectSiteData())) {
            injectData = preData.getFrame().getInjectSiteData();
        }
        if (preData.getFrame() != null) {
            url = ConvertUtils.toUtf8String(preData.getFrame().getSite());
            if (loadingView instanceof WebViewComponent) {
                WebViewComponent webViewComponent = (WebViewComponent) loadingView;
                webViewComponent.setSiteUrl(url);
            }
            JSONObject rootObject;
            try {
                rootObject = new JSONObject(CorpConfig.CORPSITES);
                if (rootObject.has(url)) {
                    int index = ((WebViewComponent)loadingView).index();
                    url = CorpEngine.getCorpSiteEntranceAndGenerateSiteInjectJs(url, injectData, index);
                } else {
                    if (!needReload) {
                        // Strips the home location prefix wherever it occurs in the URL; the
                        // resolved entrance is not assigned back to url, so the full URL is
                        // loaded.
                        String relativeUrl = url.replace(CorpEngine.homeLocation().
                                toString(), "");
                        int index = ((WebViewComponent)loadingView).index();
                        CorpEngine.getCorpSiteEntranceByUrlAndGenerateSiteInjectJs(relativeUrl,
                                injectData, index);
                    } else {
                        // A reloaded page keeps its own scripts: they become Leoma's current ones
                        // and are copied back unchanged.
                        Leoma.getInstance().setCurrentSiteInjectJs(((WebViewComponent)loadingView).getEnvironmentConfig());
                        Leoma.getInstance().setCurrentSiteEnvironmentJs(((WebViewComponent)loadingView).getEnvironmentDetail());
                    }
                }
                ((WebViewComponent)loadingView).setEnvironmentConfig(Leoma.getInstance().getCurrentSiteInjectJs());
                ((WebViewComponent)loadingView).setEnvironmentDetail(Leoma.getInstance().getCurrentSiteEnvironmentJs());

            } catch (JSONException e) {
                e.printStackTrace();
            }
        } else {
            if (needReload) {
                Leoma.getInstance().setCurrentSiteInjectJs(((WebViewComponent)loadingView).getEnvironmentConfig());
                Leoma.getInstance().setCurrentSiteEnvironmentJs(((WebViewComponent)loadingView).getEnvironmentDetail());
            }
            // With no frame there is nothing new to load, so initLoadingWebView can at most
            // reload.
            url = null;
        }
        // siteData is replaced only when the frame carries data.
        if (preData.getFrame() != null && preData.getFrame().getData() != null) {
            siteData = preData.getFrame().getData();
        }
    }

    /**
     * Loads url with siteData when a URL was resolved; otherwise, only for a backward reload,
     * reloads the view in place.
     */
    private void initLoadingWebView() {
        if (!TextUtils.isEmpty(url)) {
            ((WebViewComponent) loadingView).initWebView(url, siteData);
        } else {
            if (preData.isBackward() && needReload) {
                ((WebViewComponent) loadingView).reloadWebView();
            }
        }
    }

    /**
     * The new bar's pre-title is the title of the current web view, the page being left.
     */
    private void initNavigationBar() {
        if (preData.getBar() != null) {
            this.navigationBar = preData.getBar();
            if (currentView() instanceof WebViewComponent) {
                this.navigationBar.setPreTitle(currentWV().getFrameTitle());
            }
        }
    }

    /**
     * A platform async value of 0 sets Config.Async to 3 and any other value sets it to 1;
     * Config.Sync becomes 1 whenever a platform is present.
     */
    private void initPlatform() {
        if (preData.getPlatform() != null) {
            Config.Async = preData.getPlatform().getAsync() == 0 ? 3 : 1;
            Config.Sync = 1;
        }
    }

    /**
     * Back-to-root wins over an explicit index, and with neither the move is one step back; the
     * request is finished afterwards in each case.
     */
    private void navigateBackAndFinish() {
        if (preData.isRoot()) {
            pushBackToRootView();
        } else if (preData.getIndex() != Integer.MAX_VALUE) {
            pushBackToIndex(preData.getIndex(), false);
        } else {
            pushBackView(preData.isReverse());
        }
        finishNavigation(0, false);
    }

    /**
     * Push and modal stack the view, tab replaces the top, and any other kind moves nothing but
     * still finishes the request.
     */
    private void navigateImmediately() {
        if (preData.isPush() || preData.isModal()) {
            pushToView(loadingView, preData.isReverse());
        } else if (preData.isTab()) {
            tabToView(loadingView);
        }
        finishNavigation(0, false);
    }

    /**
     * Pops every fragment above toIndex and shows toIndex, so with top index 4 and toIndex 1,
     * indices 2 to 4 go. It does nothing for a negative toIndex, one above the top, or a stack
     * holding at most the root. A reversed move uses the push animation.
     */
    private void pushBackToIndex(int toIndex, boolean isReversed) {
        int from = getCurrentViewIndex();
        if (toIndex < 0 || toIndex > from || from <= 0) {
            return;
        }

        ArrayList<Fragment> fromFBs = new ArrayList<>();
        Fragment fromFB = viewStack.get(from);
        Fragment toFB = viewStack.get(toIndex);
        int[] anim;
        anim = TransitionAnimationGenerator.getInstance().generateAnimation(isReversed ? NavigationType.push : NavigationType.pushBack);

        ArrayList<Fragment> popfragments = new ArrayList<>();
        for (int i = toIndex + 1; i < viewStack.size(); i++) {
            Fragment pb = viewStack.get(i);
            popfragments.add(pb);
            fromFBs.add(pb);
        }
        fromFBs.add(fromFB);
        // The host is told before the stacks change, while the fragments being left are still on
        // viewStack.
        mINavigator.navigation(new FragmentNaviModel(null, toFB, null, fromFBs, anim));
        viewStack.popAll(popfragments);
        for (Fragment popfragment : popfragments) {
            updateWebViewStack(popfragment, NavigationType.pushBack);
        }
    }

    /**
     * Pops from the top down to index 1 and shows the root, so a stack of three pops index 2 and
     * then 1. The loop breaks before index 0, so the root is never popped. It does nothing when
     * the root is already on top.
     */
    private void pushBackToRootView() {
        int from = getCurrentViewIndex();
        if (from > 0) {
            ArrayList<Fragment> fromFBs = new ArrayList<>();
            Fragment rootFB = viewStack.get(0);
            int[] anim = TransitionAnimationGenerator.getInstance().generateAnimation(NavigationType.pushBack);
            for (int i = viewStack.size(); i > 0; i--) {
                if (i - 1 <= 0) {
                    break;
                }
                Fragment fromFB = viewStack.get(i - 1);
                viewStack.pop(i - 1);
                updateWebViewStack(fromFB, NavigationType.pushBack);
                fromFBs.add(fromFB);
            }
            mINavigator.navigation(new FragmentNaviModel(null, viewStack.get(0), null, fromFBs, anim));
            // backRoot clears wvStack and pushes the root onto it, which happens only when the
            // root is a web view.
            updateWebViewStack(rootFB, NavigationType.backRoot);
        }
    }

    /**
     * Moves one step back; at the root or on an empty stack it does nothing.
     */
    private void pushBackView(boolean isReversed) {
        int from = getCurrentViewIndex();
        if (from > 0) {
            ArrayList<Fragment> fromFBs = new ArrayList<>();
            Fragment fromFB = viewStack.get(from);
            Fragment toFB = viewStack.get(from - 1);
            int[] anim;
            anim = TransitionAnimationGenerator.getInstance().generateAnimation(isReversed ? NavigationType.push : NavigationType.pushBack);

            fromFBs.add(fromFB);
            mINavigator.navigation(new FragmentNaviModel(null, toFB, null, fromFBs, anim));
            viewStack.pop(from);
            updateWebViewStack(fromFB, NavigationType.pushBack);
        }
    }

    /**
     * On an empty stack the fragment becomes the root without animation. Otherwise the animation
     * comes from the push kind (with its reverse variant) or modal, and it stays a zeroed
     * two-element array for neither.
     */
    private void pushToView(Fragment toFB, boolean isReversed) {
        int from = getCurrentViewIndex();
        if (from <= -1) {
            showRootView(toFB);
        } else {
            int[] anim = new int[2];
            if (preData.isPush()) {
                anim = TransitionAnimationGenerator.getInstance().generateAnimation(isReversed ? NavigationType.pushReverse : NavigationType.push);
            } else if (preData.isModal()) {
                anim = TransitionAnimationGenerator.getInstance().generateAnimation(NavigationType.modal);
            }
            // The current top is passed as the fragment being covered, read before toFB is pushed.
            mINavigator.navigation(new FragmentNaviModel(toFB, toFB, viewStack.curr(), null, anim));
            viewStack.push(toFB);
            updateWebViewStack(toFB, NavigationType.push);
        }
    }

    /**
     * Only an empty stack gets a new root without animation; otherwise the stack collapses to the
     * existing root, and the given fragment is not shown.
     */
    private void showRootView(Fragment root) {
        int from = getCurrentViewIndex();
        if (from <= -1) {
            mINavigator.navigation(new FragmentNaviModel(root, root, null, null, null));
            viewStack.push(root);
            updateWebViewStack(root, NavigationType.push);
        } else {
            pushBackToRootView();
        }
    }

    /**
     * Acts only on requests flagged to run now; others wait for doNavigation or the timeout.
     */
    private void startNavigate() {
        if (preData.isNow()) {
            if (preData.isBackward()) {
                navigateBackAndFinish();
            } else {
                navigateImmediately();
            }
        }
    }

    /**
     * Arms the shared PageOutTimer. On expiry, on the UI thread, it stops the pending web view
     * loading, destroys the pending fragment unless the move is backward (which reuses one already
     * on the stack), and finishes the request. It also runs the cancel function when the top is a
     * web view and one is set. cancelAfter is in milliseconds, so 5000 gives 5 seconds, and
     * anything below 1000 gives 60.
     */
    private void startTimer() {
        PageOutTimer.prepareTimer(new Runnable() {
            @Override
            public void run() {
                CorpTaskDispatcher.runOnUIThread(new Runnable() {
                    @Override
                    public void run() {
                        boolean finishNavigate = false;
                        if (loadingView != null) {
                            if (loadingView instanceof WebViewComponent) {
                                ((WebViewComponent) loadingView).stopLoading();
                            }
                            if (!preData.isBackward() && loadingView instanceof BaseFragment) {
                                loadingView.onDestroy();
                            }
                        }
                        if (currentView() instanceof WebViewComponent && preData != null &&
                                preData.getCancelFunc() != null) {
                            finishNavigate = true;
                        }
                        finishNavigation(0, finishNavigate);
                    }
                });
            }
        }).executeAfterSeconds(this.preData.getCancelAfter() / 1000 > 0 ? this.preData.getCancelAfter() / 1000 : 60);
    }

    /**
     * Replaces the top fragment with toFB, keeping the stack size; an empty stack instead gets
     * toFB as root.
     */
    private void tabToView(Fragment toFB) {
        int from = getCurrentViewIndex();
        if (from <= -1) {
            showRootView(toFB);
        } else {
            Fragment fromFB = viewStack.get(from);
            int[] anim = TransitionAnimationGenerator.getInstance().generateAnimation(NavigationType.tab);
            ArrayList<Fragment> fromFBs = new ArrayList<>();
            fromFBs.add(fromFB);
            mINavigator.navigation(new FragmentNaviModel(toFB, null, fromFB, fromFBs, anim));
            viewStack.pop(from);
            viewStack.push(toFB);
            updateWebViewStack(toFB, NavigationType.tab);
        }
    }

    /**
     * Non-web fragments are ignored, which keeps wvStack to web views only. push appends, tab
     * replaces the wvStack top, pushBack removes that fragment, and backRoot leaves only the given
     * fragment.
     */
    private void updateWebViewStack(Fragment toFB, NavigationType path) {
        if (!(toFB instanceof WebViewComponent)) {
            return;
        }
        switch (path) {
            case push:
            case tab:
                if (path == NavigationType.tab) {
                    wvStack.pop();
                }
                wvStack.push(toFB);
                break;
            case pushBack:
                wvStack.pop(toFB);
                break;
            case backRoot:
                wvStack.popAll();
                wvStack.push(toFB);
                break;
        }
    }

    /**
     * Indexes wvStack, not viewStack; the two differ once non-web fragments sit between web views.
     */
    public WebViewComponent WebViewOfIndex(int index){
        return (WebViewComponent) wvStack.get(index);
    }

    /**
     * Shows and stacks a fragment without animation, outside the request flow.
     */
    public void addView(Fragment fb) {
        mINavigator.navigation(new FragmentNaviModel(fb, fb, null, null, null));
        viewStack.push(fb);
        updateWebViewStack(fb, NavigationType.push);
    }

    /**
     * Empties both stacks without telling the host.
     */
    public void clearViewStack() {
        viewStack.popAll();
        wvStack.popAll();
    }

    /**
     * Clears the cache, including disk files, of each web view on wvStack.
     */
    public void clearWVCache() {
        if (wvStack == null || wvStack.size() == 0) {
            return;
        }
        for (Fragment fragment : wvStack.all()) {
            ((WebViewComponent) fragment).clearCache(true);
        }
    }

    public Fragment currentView() {
        return viewStack.curr();
    }

    /**
     * Top of wvStack, which can sit below a non-web fragment on top of viewStack.
     */
    public WebViewComponent currentWV() {
        return (WebViewComponent) wvStack.curr();
    }

    /**
     * Runs when a page reports it is ready. The timeout is cancelled even when no request is
     * pending. A frame delay of 0 becomes 350, a nonzero CorpConfig.sleepTime overrides it, and
     * the result is capped at 700, so a sleepTime of 2000 gives 700.
     */
    public void doNavigation(FrameReady frameReady) {
        if (frameReady == null) {
            frameReady = new FrameReady();
        }
        PageOutTimer.getInstance().cancelExecuting();
        long delay = frameReady.getDelay() == 0 ? 350 : frameReady.getDelay();
        delay = CorpConfig.sleepTime != 0 ? CorpConfig.sleepTime : delay;
        delay = Math.min(MAX_OFFSET, delay);
        if (this.preData == null) {
            return;
        }

        // With CorpConfig.Animated off, silent types are chosen, and an unanimated push or modal
        // is carried out as a tab.
        NavigationType navigationType;
        Fragment defineLoadingView = null;
        if (preData.isBackward()) {
            if (preData.isRoot()) {
                defineLoadingView = loadingView;
                navigationType = CorpConfig.Animated ? NavigationType.backRoot : NavigationType.silentBackRoot;
            } else if (preData.getIndex() != Integer.MAX_VALUE) {
                defineLoadingView = loadingView;
                navigationType = CorpConfig.Animated ? NavigationType.pushToIndex : NavigationType.silentPushBack;
            } else {
                defineLoadingView = loadingView;
                navigationType = CorpConfig.Animated ? NavigationType.pushBack : NavigationType.silentPushBack;
            }
        } else {
            if (preData.isTab()) {
                defineLoadingView = loadingView;
                navigationType = NavigationType.tab;
            } else if (preData.isPush() || preData.isModal()) {
                defineLoadingView = loadingView;
                navigationType = CorpConfig.Animated ? NavigationType.push : NavigationType.tab;
            } else if (preData.isRoot()) {
                defineLoadingView = loadingView;
                navigationType = CorpConfig.Animated ? NavigationType.backRoot : NavigationType.silentBackRoot;
            } else {
                defineLoadingView = loadingView;
                navigationType = CorpConfig.Animated ? NavigationType.pushBack : NavigationType.silentPushBack;
            }
        }
        navigateAfterDelay(defineLoadingView, navigationType, delay);
    }

    /**
     * Index of the top view, or -1 when the stack is empty.
     */
    public int getCurrentViewIndex() {
        return viewStack.size() == 0 ? -1 : viewStack.size() - 1;
    }

    public int getCurrentWebViewIndex() {
        return wvStack.size() == 0 ? -1 : wvStack.size() - 1;
    }

    /**
     * Falls back to the top web view when the pending view is not a web view or there is none.
     */
    public WebViewComponent getLoadingWV() {
        if (!(loadingView instanceof WebViewComponent)) {
            return (WebViewComponent) wvStack.curr();
        }
        return (WebViewComponent) loadingView;
    }

    public int getViewStackSize() {
        return viewStack.size();
    }

    /**
     * Returns a new list with the wvStack entries cast to web views, or an empty list when there
     * are none.
     */
    public ArrayList<WebViewComponent> getWvStack() {
        List<Fragment> wvList = wvStack.all();
        if (IOUtils.isListEmpty(wvList)) {
            return new ArrayList<>();
        }

        ArrayList<WebViewComponent> list = new ArrayList<>(wvList.size());
        for (Fragment fragment : wvList) {
            WebViewComponent webViewComponent = (WebViewComponent) fragment;
            list.add(webViewComponent);
        }
        return list;
    }

    /**
     * Above index 1 it steps back once; at index 1 it returns to the root, which also resets
     * wvStack to the root. At the root it forwards the back press to the top activity if there is
     * more than one. It returns false only when nothing can go back.
     */
    public boolean goBack() {
        if (getCurrentViewIndex() > 0) {
            if (getCurrentViewIndex() > 1) {
                pushBackView(false);
            } else {
                pushBackToRootView();
            }
        } else if (ActivityStack.Instance().getSize() > 1) {
            ActivityStack.Instance().curr().onBackPressed();
        } else {
            return false;
        }
        return true;
    }

    public void inject(NavigatorInterface navigatorInterface) {
        this.mINavigator = navigatorInterface;
    }

    /**
     * A positive delay re-enters this method with delay 0 on the UI thread. The move is chosen by
     * path.action(), and at delay 0 the request is finished whatever the path.
     */
    public void navigateAfterDelay(final Fragment toFragment, final NavigationType path, long delayMillis) {
        if (delayMillis > 0) {
            // Only the request still waiting is carried out: a repeated ready call or a request
            // that finished meanwhile navigates no further.
            final InitFrame request = preData;
            CorpTaskDispatcher.runOnUIThread(new Runnable() {
                @Override
                public void run() {
                    if (request != null && preData == request) {
                        navigateAfterDelay(toFragment, path, 0);
                    }
                }
            }, delayMillis);
            return;
        }
        switch (path.action()) {
            case backRoot:
                pushBackToRootView();
                break;
            case pushBack:
                pushBackView(preData == null ? false : preData.isReverse());
                break;
            case pushToIndex:
                int toIndex = preData.getIndex();
                pushBackToIndex(toIndex, preData == null ? false : preData.isReverse());
                break;
            case push:
                pushToView(toFragment, preData == null ? false : preData.isReverse());
                break;
            case tab:
                tabToView(toFragment);
                break;
            default:
                break;
        }

        finishNavigation(0, false);
    }

    /**
     * The top web view gets the first chance to handle back; an exception from it is printed and
     * counts as not handled.
     */
    public boolean onBackPressed() {
        if (currentView() instanceof WebViewComponent) {
            WebViewComponent webViewComponent = (WebViewComponent) currentView();
            boolean intercepted = false;
            try {
                intercepted = webViewComponent.onBackPressed();
                if (intercepted) {
                    return true;
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return goBack();
    }

    /**
     * A new request is dropped while another one has a loading view, and a pending request without
     * one is replaced. Native scene requests are handed to Leoma and finished at once. Otherwise
     * the steps run in order: platform, bar, loading view, frame, loading, navigation, and the
     * timer only when the move did not run at once.
     */
    public void prepareNavigation(InitFrame preData) {
        if (preData == null) {
            return;
        }
        if (this.preData != null) {
            if (loadingView != null) {
                return;
            } else {
                this.preData = null;
            }
        }

        this.preData = preData;
        if (this.preData.isNavigateNativeScene()) {
            Leoma.getInstance().LeomaInterActionDispatcher(this.preData.generateNativeHandler(), null);
            finishNavigation(0, false);
            return;
        }
        if (this.preData.getFragment() != null) {
            // A fragment supplied by the request is used as the target, so createLoadingWebView
            // runs only when none is given.
            loadingView = this.preData.getFragment();
        }
        initPlatform();
        // Must come before createLoadingWebView, which passes navigationBar into the new web view.
        initNavigationBar();
        if (loadingView == null) {
            createLoadingWebView();
        }
        // A backward move with a frame reloads the target view. Without a frame, it is forced to
        // run at once, and that ends the request.
        if (this.preData.isBackward()) {
            if (this.preData.getFrame() != null) {
                needReload = true;
            } else {
                this.preData.setNow(true);
                startNavigate();
                return;
            }
        }
        initFrame();
        if (loadingView instanceof WebViewComponent) {
            initLoadingWebView();
        }
        startNavigate();
        // preData is null here when startNavigate already finished the request.
        if (this.preData != null && !this.preData.isNow()) {
            startTimer();
        }
    }

}
