/*
 * Retry panel for the no-network state: it inflates its layout into itself and wires the refresh
 * button once setRetryListener is called. A tap calls the listener, shows the progress image and
 * disables the button; reset later hides the progress and re-enables the button through
 * CorpTaskDispatcher.
 */
package com.selvetix.htkjtrip.ui.widget;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.selvetix.htkjtrip.corpfoundation.base.CorpTaskDispatcher;
import com.selvetix.htkjtrip.model.protocol.OnNoNetRetryListerner;
import com.travel.crec.android.R;

public class NoNetTipsView extends RelativeLayout {
    private Button refreshBtn;
    private ImageView progressIv;

    private OnNoNetRetryListerner noNetListener;

    public NoNetTipsView(Context context) {
        super(context);
        LayoutInflater.from(getContext()).inflate(R.layout.no_net_layout_shrink, this);
        initViews();
    }

    private void actionSet() {
        refreshBtn.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                noNetListener.onRetry();
                progressIv.setVisibility(VISIBLE);
                // Disabling blocks repeat retries until reset re-enables the button.
                refreshBtn.setEnabled(false);
            }
        });

    }

    private void initViews() {
        // Before the view is attached, getRootView returns this view itself, so the lookups search
        // the freshly inflated layout.
        refreshBtn = getRootView().findViewById(R.id.btn_refresh);
        progressIv = getRootView().findViewById(R.id.iv_progress);
    }

    public void display() {
        // Raises the button within this view, then this view within its parent.
        refreshBtn.bringToFront();
        bringToFront();
    }

    public void reset(long delayMillis) {
        // The restore step is passed to CorpTaskDispatcher.runOnUIThread together with
        // delayMillis.
        CorpTaskDispatcher.runOnUIThread(new Runnable() {
            @Override
            public void run() {
                if (progressIv.getVisibility() == View.VISIBLE) {
                    progressIv.setVisibility(GONE);
                }
                refreshBtn.setEnabled(true);
            }
        }, delayMillis);
    }

    public void setRetryListener(OnNoNetRetryListerner listerner) {
        // The click handler is set only here, so taps before this call do nothing.
        this.noNetListener = listerner;
        actionSet();
    }

}
