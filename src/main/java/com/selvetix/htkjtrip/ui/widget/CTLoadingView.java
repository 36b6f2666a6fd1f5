package com.selvetix.htkjtrip.ui.widget;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.selvetix.htkjtrip.model.protocol.OnLoadingViewListener;
import com.travel.crec.android.R;

/**
 * Loading overlay laid over a parent view (an activity's content view). While shown it takes
 * every touch; a cancelable one is closed by a tap, which is reported to the listener. A timeout
 * closes it by itself. Calls from other threads are carried out on the main thread.
 */
public class CTLoadingView {

    private final ViewGroup parent;
    private final View layer;
    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private final Runnable timeoutHide = new Runnable() {
        @Override
        public void run() {
            hide();
        }
    };
    private OnLoadingViewListener listener;
    private boolean loading;
    private boolean cancelable;

    /**
     * @param text shown under the spinner; null shows the spinner alone
     */
    public CTLoadingView(ViewGroup parent, Context context, String text) {
        this.parent = parent;
        layer = LayoutInflater.from(context).inflate(R.layout.common_process_load_data_layout_v2, parent, false);
        TextView content = layer.findViewById(R.id.progressbar_content);
        if (!TextUtils.isEmpty(text)) {
            content.setText(text);
            content.setVisibility(View.VISIBLE);
        }
        layer.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (cancelable) {
                    hide();
                    if (listener != null) {
                        listener.onCancel();
                    }
                }
            }
        });
    }

    public void setListener(OnLoadingViewListener listener) {
        this.listener = listener;
    }

    public boolean isLoading() {
        return loading;
    }

    public void updateLoading(boolean show, boolean cancelable) {
        updateLoading(show, cancelable, 0);
    }

    /**
     * @param timeoutMillis when showing and above 0, the overlay closes itself after this time
     */
    public void updateLoading(final boolean show, final boolean cancelable, final long timeoutMillis) {
        if (Looper.myLooper() != Looper.getMainLooper()) {
            mainHandler.post(new Runnable() {
                @Override
                public void run() {
                    updateLoading(show, cancelable, timeoutMillis);
                }
            });
            return;
        }
        mainHandler.removeCallbacks(timeoutHide);
        this.cancelable = cancelable;
        if (!show) {
            hide();
            return;
        }
        if (layer.getParent() == null) {
            parent.addView(layer);
        }
        layer.bringToFront();
        loading = true;
        if (timeoutMillis > 0) {
            mainHandler.postDelayed(timeoutHide, timeoutMillis);
        }
    }

    private void hide() {
        mainHandler.removeCallbacks(timeoutHide);
        if (layer.getParent() instanceof ViewGroup) {
            ((ViewGroup) layer.getParent()).removeView(layer);
        }
        loading = false;
    }
}
