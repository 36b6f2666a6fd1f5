package com.selvetix.htkjtrip.share;

import android.widget.TextView;

import org.robolectric.shadows.ShadowToast;

/** What the latest share toast (ShareUtil.showToast, a custom view) says, or null. */
public final class ShareToasts {

    private ShareToasts() {
    }

    public static String latest() {
        if (ShadowToast.getLatestToast() == null) {
            return null;
        }
        TextView text = ShadowToast.getLatestToast().getView().findViewById(R.id.toast_message);
        return text.getText().toString();
    }
}
