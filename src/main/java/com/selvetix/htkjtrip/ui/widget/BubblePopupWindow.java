package com.selvetix.htkjtrip.ui.widget;

import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.widget.PopupWindow;

/**
 * Popup menu of the navigation bar: it holds the given view (which draws its own bubble) and
 * opens next to an anchor.
 */
public class BubblePopupWindow extends PopupWindow {

    public BubblePopupWindow(Context context) {
        super(context);
    }

    public void setBubbleView(View view) {
        setContentView(view);
    }

    /**
     * Gravity.BOTTOM opens the popup under the anchor, aligned with its right edge and moved down by
     * offset pixels; any other gravity places it in the anchor's window with that gravity.
     */
    public void show(View anchor, int gravity, int offset) {
        if (gravity == Gravity.BOTTOM) {
            showAsDropDown(anchor, 0, offset, Gravity.END);
        } else {
            showAtLocation(anchor, gravity, 0, offset);
        }
    }
}
