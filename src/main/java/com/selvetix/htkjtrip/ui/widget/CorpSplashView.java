/*
 * Keeps one shared no-network overlay, inflated from a layout, which is attached to and detached
 * from the decor view of whichever activity it was last bound to. getInstance(Activity, listener)
 * creates the single instance or rebinds it to an activity. The show methods post an attach to the
 * UI thread after a delay, and hideAll and clearParent post a detach. Tapping the retry button
 * calls the listener, shows the progress image and disables the button until reset runs. The
 * per-activity checks compare an activity's local class name with the name stored at the last
 * bind.
 */
package com.selvetix.htkjtrip.ui.widget;

import android.app.Activity;
import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;

import com.selvetix.htkjtrip.corpfoundation.base.CorpTaskDispatcher;
import com.selvetix.htkjtrip.model.protocol.OnNoNetRetryListerner;
import com.selvetix.htkjtrip.ui.activity.BaseCorpActivity;
import com.travel.crec.android.R;

public class CorpSplashView {
    /**
     * Stays null until getInstance(Activity, listener) first runs, so the no-argument getInstance
     * returns null before then.
     */
    public static CorpSplashView instance;
    private ViewGroup decorView;
    private ViewGroup rootView;
    private Context mContext;
    /**
     * Local class name of the last bound activity, which the per-activity checks compare against.
     */
    private String viewHolder;
    private ImageView progressIv;
    private Button refreshBtn;
    private OnNoNetRetryListerner noNetListener;

    public static CorpSplashView getInstance() {
        return instance;
    }

    /**
     * Views are inflated only on the first call. Later calls rebind the context, owner name and
     * retry listener, move the overlay to the window of another activity (e.g. a re-created one),
     * and reattach the click handler.
     */
    public static CorpSplashView getInstance(Activity context,OnNoNetRetryListerner listerner) {
        if (instance == null) {
            instance = new CorpSplashView(context,listerner);
        } else {
            // Compares by reference, so a new Activity object of the same class still counts as
            // another window.
            boolean otherWindow = instance.mContext != context;
            instance.initContext(context,listerner);
            if (otherWindow) {
                instance.refreshView();
            }
            instance.actionSet();
        }
        return instance;
    }

    private CorpSplashView(Activity context,OnNoNetRetryListerner listerner) {
        this.initContext(context,listerner);
        this.initViews();
        this.actionSet();
    }

    /**
     * The handler reads noNetListener when it is clicked, so it calls whichever listener was bound
     * last.
     */
    private void actionSet() {
        refreshBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                noNetListener.onRetry();
                progressIv.setVisibility(View.VISIBLE);
                refreshBtn.setEnabled(false);
            }
        });
    }

    private void initContext(Activity context,OnNoNetRetryListerner listerner) {
        mContext = context;
        viewHolder = context.getLocalClassName();
        noNetListener = listerner;
    }

    private void initViews() {
        LayoutInflater inflater = LayoutInflater.from(mContext);
        decorView = (ViewGroup) ((Activity) mContext).getWindow().getDecorView();
        rootView = (ViewGroup) inflater.inflate(
                R.layout.no_net_layout, decorView, false);
        refreshBtn = rootView.findViewById(R.id.btn_refresh);
        progressIv = rootView.findViewById(R.id.iv_progress);
    }

    private boolean isMaskShowing() {
        return (isAdded());
    }

    private void refreshView() {
        // Fetches the new activity's decor view. Detaching goes through rootView's current parent,
        // because the overlay may still hang in the previous window.
        decorView = (ViewGroup) ((Activity) mContext).getWindow().getDecorView();
        if (isAdded()) {
            ViewGroup parent = (ViewGroup) rootView.getParent();
            parent.removeView(rootView);
        }
        // Re-inflates the layout, so the button's enabled state and the progress image's
        // visibility start again from the layout defaults.
        initViews();
    }

    public void clearParent() {
        hideAll(0);
    }

    public void hideAll(long delayTime) {
        CorpTaskDispatcher.runOnUIThread(new Runnable() {
            @Override
            public void run() {
                // Checked when the task runs, so a hide that arrives after the overlay is already
                // gone does nothing.
                if (isAdded()) {
                    decorView.removeView(rootView);
                }
            }
        }, delayTime);
    }

    public boolean isAdded() {
        // True only when the layout has been inflated and currently has a parent.
        return !(null == rootView || null == rootView.getParent());
    }

    public boolean isAddedToActivity(BaseCorpActivity activity) {
        // Returns false for any other activity class, even while the overlay is showing elsewhere.
        if (TextUtils.equals(activity.getLocalClassName(),viewHolder)) {
            return isAdded();
        } else {
            return false;
        }
    }

    public boolean isNoNeting(BaseCorpActivity activity) {
        if (TextUtils.equals(activity.getLocalClassName(),viewHolder)) {
            return isMaskShowing();
        } else {
            return false;
        }
    }

    public boolean isShowing() {
        return this.isMaskShowing();
    }

    public boolean isSplashing(BaseCorpActivity activity) {
        if (TextUtils.equals(activity.getLocalClassName(),viewHolder)) {
            return isMaskShowing();
        } else {
            return false;
        }
    }

    public void reset(long delayTime) {
        CorpTaskDispatcher.runOnUIThread(new Runnable() {
            @Override
            public void run() {
                // Undoes what a retry click set: it hides the progress image and lets the button
                // be pressed again.
                if (progressIv.getVisibility() == View.VISIBLE) progressIv.setVisibility(View.GONE);
                refreshBtn.setEnabled(true);
            }
        }, delayTime);
    }

    public void showMask(long delayTime) {
        // Checked before posting and again inside the task. Several delayed shows can all pass
        // this check before the first one attaches the view, and the inner check keeps it from
        // being added twice.
        if (isMaskShowing()) {
            return;
        }
        CorpTaskDispatcher.runOnUIThread(new Runnable() {
            @Override
            public void run() {
                if (!isAdded()) {
                    decorView.addView(rootView);
                }
                // Raises the overlay above the activity content within its parent; showNoNet does
                // the same through the parent's bringChildToFront.
                rootView.bringToFront();
            }
        }, delayTime);
    }

    public void showNoNet(long delayTime) {
        if (isMaskShowing()) {
            return;
        }
        CorpTaskDispatcher.runOnUIThread(new Runnable() {
            @Override
            public void run() {
                if (!isAdded()) {
                    decorView.addView(rootView);
                }
                decorView.bringChildToFront(rootView);
            }
        }, delayTime);
    }
}
