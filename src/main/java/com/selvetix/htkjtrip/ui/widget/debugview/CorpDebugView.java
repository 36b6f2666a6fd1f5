/*
 * Builds a draggable floating debug panel from an inflated layout and shows it over an activity by
 * adding it to the window's decor view. The context must be a BaseCorpActivity, because updateView
 * casts it to get the window. decorView is only set in updateView, so showDebugView must run
 * before any drag, since the drag bounds read its size.
 */
package com.selvetix.htkjtrip.ui.widget.debugview;

import android.annotation.SuppressLint;
import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.selvetix.htkjtrip.ui.activity.BaseCorpActivity;
import com.travel.crec.android.R;

public class CorpDebugView {


    private View rootView;
    private Context mContext;
    /**
     * Set by updateView and used as the bounds for dragging.
     */
    private ViewGroup decorView;

    public CorpDebugView(Context context) {
        this.mContext = context;
        initView();
    }

    @SuppressLint("ClickableViewAccessibility")
    private void initView() {
        rootView = View.inflate(mContext, R.layout.debug, null);
        ImageView toggleImageView = rootView.findViewById(R.id.btn_toggle);
        toggleImageView.setOnClickListener(v -> {

        });
        ((DragClickLayout) rootView).setOnDragListener(new DragClickLayout.OnDragListener() {
            float startTranslationX;
            float startTranslationY;

            @Override
            public void onDrag(float x, float y) {
                // Each axis is checked on its own, and a step that would push the panel past an
                // edge leaves that axis unchanged. For example, with right 1000, decor width 1080
                // and start 0, x = 50 gives 1050 and moves, but x = 100 gives 1100 and is skipped.
                if (rootView.getLeft() + startTranslationX + x >= 0 && rootView.getRight() + startTranslationX + x <= decorView.getWidth()) {
                    rootView.setTranslationX(startTranslationX + x);
                }
                if (rootView.getTop() + startTranslationY + y >= 0 && rootView.getBottom() + startTranslationY + y <= decorView.getHeight()) {
                    rootView.setTranslationY(startTranslationY + y);
                }
            }

            @Override
            public void onDragStarted() {
                // Records the offset at drag start, because onDrag's x and y are added to this
                // saved base.
                startTranslationX = rootView.getTranslationX();
                startTranslationY = rootView.getTranslationY();
            }
        });

    }

    private void updateView() {
        // Detaching first lets showDebugView be called again, because adding a view that already
        // has a parent throws IllegalStateException.
        if (rootView != null && rootView.getParent() != null) {
            ((ViewGroup) rootView.getParent()).removeView(rootView);
        }
        //悬浮窗视图添加到DeocorView
        FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.WRAP_CONTENT);
        // Places the panel at the end edge, centred vertically, before any drag translation is
        // applied.
        params.gravity = Gravity.END | Gravity.CENTER_VERTICAL;
        decorView = (ViewGroup) ((BaseCorpActivity) mContext).getWindow().getDecorView();
        decorView.addView(rootView, params);
    }

    /**
     * 显示debugView
     */
    public void showDebugView() {
        updateView();
    }

}
