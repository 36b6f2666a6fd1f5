/*
 * Lets the user drag the image around the screen and reports a tap through a callback. ACTION_DOWN
 * records the finger position. Each ACTION_MOVE beyond a small threshold moves the view by the
 * finger's offset, clamped inside the screen width and the screen height minus the status bar.
 * ACTION_UP snaps the view horizontally to the nearer screen edge. Every move goes through
 * doLayout, which stores the bounds so onDraw can re-apply them after a parent relayout; the
 * clamping relies on the size cached in onMeasure.
 */
package com.selvetix.htkjtrip.debug.view;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;

/**
 * Floating image view that can be dragged around the screen and snaps to the nearest side on release.
 */
@SuppressLint("AppCompatCustomView")
public class DragView extends ImageView {

    /**
     * Set by the first doLayout call and never reset here, so from then on every draw re-applies
     * the stored bounds.
     */
    public boolean layoutPending = false;
    /**
     * Last bounds passed to doLayout, re-applied from onDraw.
     */
    private int left;
    private int top;
    private int right;
    private int bottom;
    private float downX;
    private float downY;
    /**
     * True once the current gesture moves past the threshold; reset on ACTION_DOWN and used on
     * ACTION_UP to suppress the click callback.
     */
    private boolean isDrag = false;

    /**
     * Measured size cached in onMeasure and used to keep right and bottom consistent while
     * clamping moves.
     */
    private int width;
    private int height;
    private final int screenWidth;
    private final int screenHeight;

    private OnClickCallback onClickCallback;

    public interface OnClickCallback {
        void onClick(View view);
    }

    public OnClickCallback getOnClickCallback() {
        return onClickCallback;
    }

    public void setOnClickCallback(OnClickCallback onClickCallback) {
        this.onClickCallback = onClickCallback;
    }

    public DragView(Context context, AttributeSet attributeset) {
        super(context, attributeset);
        screenWidth = context.getResources().getDisplayMetrics().widthPixels;
        // Bottom limit for dragging is the display height less the status bar height.
        screenHeight = context.getResources().getDisplayMetrics().heightPixels - this.getStatusBarHeight();
    }

    public void doLayout(int left, int top, int right, int bottom) {
        layoutPending = true;
        this.left = left;
        this.top = top;
        this.right = right;
        this.bottom = bottom;

        this.layout(left, top, right, bottom);
    }

    public int getStatusBarHeight(){
        // Looks up the platform's status bar dimension by name and converts it to pixels.
        int resourceId = this.getResources().getIdentifier("status_bar_height", "dimen", "android");
        int statusBarHeight = this.getResources().getDimensionPixelSize(resourceId);
        return statusBarHeight;
    }


    @Override
    public void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // Re-apply the last position so a parent relayout doesn't reset it
        if (layoutPending) {
            doLayout(left, top, right, bottom);
        }
    }

    @Override
    public void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);

        width = getMeasuredWidth();
        height = getMeasuredHeight();
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // The ImageView's own handling runs first, but its return value is ignored in favour of
        // the enabled check below.
        super.onTouchEvent(event);
        if (isEnabled()) {
            switch (event.getAction()) {

                case MotionEvent.ACTION_DOWN:
                    isDrag = false;
                    downX = event.getX();
                    downY = event.getY();
                    break;

                case MotionEvent.ACTION_MOVE:
                    float moveX = event.getX() - downX;
                    float moveY = event.getY() - downY;

                    // Movements of 10 pixels or less on both axes are treated as tap jitter, not a
                    // drag.
                    if (Math.abs(moveX) > 10 || Math.abs(moveY) > 10) {
                        isDrag = true;
                        int currentLeft = 0;
                        int currentRight = 0;
                        int currentTop = 0;
                        int currentBottom = 0;

                        // New edges follow the finger offset; for example getLeft 100 and moveX 25
                        // give left 125 and right 125 plus width.
                        currentLeft = (int) (this.getLeft() + moveX);
                        currentRight = currentLeft + width;

                        currentTop = (int) (this.getTop() + moveY);
                        currentBottom = currentTop + height;
                        // Horizontal clamp keeps the width intact; for example with screenWidth
                        // 1080 and width 150, a left of 1000 gives right 1150, so right becomes
                        // 1080 and left 930.
                        if (currentLeft < 0) {
                            currentLeft = 0;
                            currentRight = width;
                        } else if (currentRight > screenWidth) {
                            currentRight = screenWidth;
                            currentLeft = currentRight - width;
                        }

                        if (currentTop < 0) {
                            currentTop = 0;
                            currentBottom = height;
                        } else if (currentBottom > screenHeight) {
                            currentBottom = screenHeight;
                            currentTop = currentBottom - height;
                        }
                        doLayout(currentLeft, currentTop, currentRight, currentBottom);
                    }

                    break;

                case MotionEvent.ACTION_UP:

                    // Horizontal centre decides the side; for example left 600 and width 150 give
                    // 675, which is past 540 on a 1080 screen, so the view snaps to left 930.
                    int leftRightPos = this.getLeft() + this.getWidth() / 2;
                    if (leftRightPos <= screenWidth / 2) {
                        doLayout(0, getTop(), this.getWidth(), getBottom());

                    } else {
                        doLayout(screenWidth - getWidth(), getTop(), screenWidth, getBottom());
                    }
                    setPressed(false);

                    if (!isDrag && onClickCallback != null) {
                        onClickCallback.onClick(this);
                    }
                    break;

                case MotionEvent.ACTION_CANCEL:
                    setPressed(false);
                    break;
            }
            // Consuming every event while enabled keeps later MOVE and UP events coming to this
            // view.
            return true;
        } else {
            return false;
        }
    }

}
