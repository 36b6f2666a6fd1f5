package com.selvetix.htkjtrip.ui.widget.debugview;

import android.annotation.SuppressLint;
import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.ViewConfiguration;
import android.widget.FrameLayout;

/**
 * A layout that can be dragged and whose children still get their clicks. A touch that moves
 * farther than the touch slop becomes a drag: the children lose it, and the listener is told the
 * offset from where the touch began (screen coordinates, so moving the layout itself does not
 * change them).
 */
public class DragClickLayout extends FrameLayout {

    public interface OnDragListener {
        /**
         * @param x horizontal offset since the drag began, in pixels
         * @param y vertical offset since the drag began, in pixels
         */
        void onDrag(float x, float y);

        void onDragStarted();
    }

    private final int touchSlop;
    private OnDragListener dragListener;
    private float downRawX;
    private float downRawY;
    private boolean dragging;

    public DragClickLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
    }

    public void setOnDragListener(OnDragListener listener) {
        this.dragListener = listener;
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                downRawX = ev.getRawX();
                downRawY = ev.getRawY();
                dragging = false;
                break;
            case MotionEvent.ACTION_MOVE:
                return startDragIfMoved(ev);
            default:
                break;
        }
        return dragging;
    }

    @SuppressLint("ClickableViewAccessibility")
    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                downRawX = ev.getRawX();
                downRawY = ev.getRawY();
                dragging = false;
                return true;
            case MotionEvent.ACTION_MOVE:
                if (startDragIfMoved(ev) && dragListener != null) {
                    dragListener.onDrag(ev.getRawX() - downRawX, ev.getRawY() - downRawY);
                }
                return true;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                dragging = false;
                return true;
            default:
                return super.onTouchEvent(ev);
        }
    }

    private boolean startDragIfMoved(MotionEvent ev) {
        if (!dragging && Math.hypot(ev.getRawX() - downRawX, ev.getRawY() - downRawY) > touchSlop) {
            dragging = true;
            if (dragListener != null) {
                dragListener.onDragStarted();
            }
        }
        return dragging;
    }
}
