/*
 * Base activity that wraps its context for the configured language, then during onCreate builds
 * one loading overlay on the content view, clears all notifications and logs lifecycle steps. The
 * overlay is shown at once by showLoading or after a delay by scheduleLoading. cancelSchedule uses
 * the taskCanceled flag and the cancelCount counter to drop a pending delayed show, and
 * hideLoading posts the hide to the UI thread. onActivityResult passes every result on to this
 * activity's own caller. It also posts GPS results as a ReLocateEvent on the EventBus and hands
 * device-contact picks to the registered OnPickListener. Back presses are swallowed while
 * navigating; otherwise any showing splash or picture viewer is closed before normal handling.
 */
package com.selvetix.htkjtrip.ui.activity;

import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.ViewGroup;

import androidx.fragment.app.FragmentActivity;

import com.ctrip.ubt.mobile.UBTUserActionTracker;
import com.selvetix.htkjtrip.config.CorpConfig;
import com.selvetix.htkjtrip.config.CorpEngine;
import com.selvetix.htkjtrip.corpfoundation.base.Config;
import com.selvetix.htkjtrip.corpfoundation.base.CorpTaskDispatcher;
import com.selvetix.htkjtrip.corpfoundation.base.Env;
import com.selvetix.htkjtrip.corpfoundation.base.MyContextWrapper;
import com.selvetix.htkjtrip.corpfoundation.logger.CorpLog;
import com.selvetix.htkjtrip.corpfoundation.logger.LeomaLogInfo;
import com.selvetix.htkjtrip.model.dto.Contact;
import com.selvetix.htkjtrip.model.event.debug.ReLocateEvent;
import com.selvetix.htkjtrip.model.protocol.OnLoadingViewListener;
import com.selvetix.htkjtrip.model.protocol.OnPickListener;
import com.selvetix.htkjtrip.ui.widget.CTLoadingView;
import com.selvetix.htkjtrip.ui.widget.CorpPicExhibitionView;
import com.selvetix.htkjtrip.ui.widget.CorpSplashView;
import com.selvetix.htkjtrip.util.AppUtils;
import com.selvetix.htkjtrip.util.ContactUtil;

import org.greenrobot.eventbus.EventBus;

public abstract class BaseCorpActivity extends FragmentActivity {

    /**
     * Request codes checked in onActivityResult; activities started with these codes land in the
     * GPS or contact branches there.
     */
    public static final int GPS_REQUEST_CODE = 1002;
    public static final int REQUEST_DEVICE_CONTACTS = 1001;
    /**
     * Reports taps to the analytics SDK after each touch is dispatched.
     */
    private static final UBTUserActionTracker UBT_ACTION_TRACKER = new UBTUserActionTracker();
    /**
     * Set by cancelSchedule, cleared by every scheduleLoading, and read when a delayed show
     * finally runs.
     */
    private boolean taskCanceled;
    /**
     * Counter that only grows, once per cancelSchedule; any task that captured an older value sees
     * a mismatch and skips its show.
     */
    private int cancelCount;
    /**
     * Created once in initLoadingView during onCreate; the show and hide runnables dereference it
     * on the UI thread, so they depend on onCreate having run.
     */
    public CTLoadingView loadingView;
    // 始终保持这个内容布局，作为各个CTLoadingView的父布局
    public ViewGroup contentView;
    /**
     * Shared engine instance fetched in onCreate.
     */
    public CorpEngine corpEngine;

    /**
     * Receives the outcome of a REQUEST_DEVICE_CONTACTS pick; while null, contact results are
     * dropped.
     */
    public OnPickListener mOnPickListener;

    /**
     * 进入程序首先清除掉所有的推送消息
     */
    public void cancelNotifications() {
        // getSystemService can return null, hence the guard before cancelAll.
        NotificationManager nm = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
        if (nm != null) {
            nm.cancelAll();
        }
    }

    public void scheduleLoading(boolean isCancelable, long marginLR, long delay) {
        scheduleLoading(isCancelable, marginLR, delay, null);
    }

    public void showLoading(boolean isCancelable, long marginLR) {
        showLoading(isCancelable, marginLR, null);
    }

    /**
     * Shows the overlay after delay ms unless a cancel comes first. Example: scheduleLoading with
     * delay 500 captures cancelCount 0; cancelSchedule at 200 ms makes it 1, and another
     * scheduleLoading resets taskCanceled to false, yet at 500 ms the first task compares 0 with 1
     * and returns without showing.
     */
    public void scheduleLoading(final boolean isCancelable, final long marginLR, final long delay,
                                final OnLoadingViewListener listener) {
        // This shared flag is reset on every call. The cancel count taken here keeps an older
        // pending task cancelled even after a newer scheduleLoading.
        taskCanceled = false;
        final int scheduledCancelCount = cancelCount;
        CorpTaskDispatcher.runOnUIThread(new Runnable() {
            @Override
            public void run() {
                if (taskCanceled || scheduledCancelCount != cancelCount) {
                    return;
                }
                loadingView.setListener(listener);
                loadingView.updateLoading(true, isCancelable, marginLR);
            }
        }, delay);
    }

    /**
     * Immediate variant with no cancellation check; taskCanceled and cancelCount do not affect it.
     */
    public void showLoading(final boolean isCancelable, final long marginLR,
                            final OnLoadingViewListener listener) {
        CorpTaskDispatcher.runOnUIThread(new Runnable() {
            @Override
            public void run() {
                loadingView.setListener(listener);
                loadingView.updateLoading(true, isCancelable, marginLR);
            }
        });
    }

    /**
     * The overlay attaches to the android.R.id.content view of the decor; the null check makes
     * repeated calls keep the first instance.
     */
    private void initLoadingView() {
        if (loadingView == null) {
            contentView = getWindow().getDecorView().findViewById(android.R.id.content);
            loadingView = new CTLoadingView(contentView, this, null);
        }
    }

    @Override
    public void attachBaseContext(Context newBase) {
        // Wrapping happens before the activity uses its context, so resources resolve for
        // Config.CURRENT_LANGUAGE.
        super.attachBaseContext(MyContextWrapper.wrap(newBase, Config.CURRENT_LANGUAGE));
    }

    /**
     * Invalidates every pending scheduleLoading task and also hides an overlay that may already be
     * visible.
     */
    public void cancelSchedule() {
        taskCanceled = true;
        cancelCount++;
        hideLoading();
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        // The touch goes through normal dispatch first; the tracker then gets the event and
        // whether it was consumed. An exception from either step is swallowed and the touch is
        // reported as not consumed.
        try {
            if (Env.isDebug) {
                boolean consumed = super.dispatchTouchEvent(ev);
                UBT_ACTION_TRACKER.after(null, this, consumed, ev);
                return consumed;
            } else {
                boolean consumed = super.dispatchTouchEvent(ev);
                UBT_ACTION_TRACKER.after(null, this, consumed, ev);
                return consumed;
            }
        } catch (Exception e) {
            return false;
        }
    }

    public void hideLoading() {
        CorpTaskDispatcher.runOnUIThread(new Runnable() {
            @Override
            public void run() {
                loadingView.updateLoading(false, false);
            }
        });
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, final Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Every result is handed on unchanged as this activity's own result before the
        // request-specific branches below.
        setResult(resultCode, data);
        if (GPS_REQUEST_CODE == requestCode) {
            // Any GPS_REQUEST_CODE result, whatever its resultCode, asks subscribers to relocate.
            EventBus.getDefault().post(new ReLocateEvent(true));
        }
        if (REQUEST_DEVICE_CONTACTS == requestCode) {
            // Only RESULT_OK with data resolves a contact from the returned URI; a cancel or
            // missing data calls onPickCancel instead.
            if (resultCode == RESULT_OK && data != null) {
                Contact contact = ContactUtil.getContactByUri(data.getData());
                if (mOnPickListener != null) {
                    mOnPickListener.onPickFinish(contact);
                }
            } else {
                if (mOnPickListener != null) {
                    mOnPickListener.onPickCancel();
                }
            }
        }
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        CorpLog.i("BaseCorpActivity", "onCreate BaseCorpActivity");
        CorpLog.i(getClass().getSimpleName(), "onCreate " + getClass().getSimpleName());
        corpEngine = CorpEngine.getInstance();
        // Screen metrics are computed once per process; a width of 1 or less counts as not yet
        // measured.
        if (Config.ScreenWidth <= 1) {
            AppUtils.generateScreenInfo(this);
        }
        // Built after super.onCreate so the overlay exists before a subclass's onCreate goes on to
        // show or hide loading.
        initLoadingView();
        cancelNotifications();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        CorpLog.i(getClass().getSimpleName(), "onDestroy " + getClass().getSimpleName());
        // Hides an overlay that is still showing so it does not outlive the activity.
        if (loadingView.isLoading()) {
            hideLoading();
        }
        LeomaLogInfo.getInstance().addLogAtMessageLevel(LeomaLogInfo.Status.ONDESTORY, null,
                getLocalClassName() + " " + LeomaLogInfo.Status.ONDESTORY.name());
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            // While CorpConfig.Navigating is set, back presses are consumed and do nothing else.
            if (CorpConfig.Navigating) {
                return true;
            }
            // Otherwise a visible splash (hideAll is passed 350) and a visible picture viewer are
            // closed, and the press still falls through to the default handling.
            if (CorpSplashView.getInstance() != null) {
                if (CorpSplashView.getInstance().isShowing()) {
                    CorpSplashView.getInstance().hideAll(350);
                }
            }
            if (CorpPicExhibitionView.isShowing(this)) {
                CorpPicExhibitionView.hideExhibitor();
            }
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        CorpLog.i(getClass().getSimpleName(), "onNewIntent " + getClass().getSimpleName());
    }

    @Override
    public void onPause() {
        super.onPause();
        CorpLog.i(getClass().getSimpleName(), "onPause " + getClass().getSimpleName());
        System.gc();
    }

    @Override
    public void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
        CorpLog.i(getClass().getSimpleName(), "onRestoreInstanceState " + getClass().getSimpleName());
    }

    @Override
    public void onResume() {
        super.onResume();
        CorpLog.i(getClass().getSimpleName(), "onResume " + getClass().getSimpleName());
        LeomaLogInfo.getInstance().addLogAtMessageLevel(LeomaLogInfo.Status.ONRESUME, null,
                getLocalClassName() + " " + LeomaLogInfo.Status.ONRESUME.name());
    }

    @Override
    public void onStop() {
        super.onStop();
        CorpLog.i(getClass().getSimpleName(), "onStop " + getClass().getSimpleName());
        LeomaLogInfo.getInstance().addLogAtMessageLevel(LeomaLogInfo.Status.ONSTOP, null,
                getLocalClassName() + " " + LeomaLogInfo.Status.ONSTOP.name());
    }


    public void setPickListener(OnPickListener listener) {
        this.mOnPickListener = listener;
    }
}
