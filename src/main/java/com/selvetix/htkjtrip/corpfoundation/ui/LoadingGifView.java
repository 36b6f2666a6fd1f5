/*
 * A RelativeLayout that shows a spinning loading image. showLoading sets the image, starts a
 * constant-speed rotation and raises this view above its siblings, and hideLoading removes the
 * image and stops the animation. The isLoading flag makes repeated calls to either method do
 * nothing. The image view is found only in onAttachedToWindow, so the view must be attached before
 * showLoading is called.
 */
package com.selvetix.htkjtrip.corpfoundation.ui;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.LinearInterpolator;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.selvetix.htkjtrip.corpfoundation.R;

public class LoadingGifView extends RelativeLayout {
    private Context mContext;
    private View rootView;
    private ImageView loadingImageView;
    private boolean isLoading;

    public LoadingGifView(Context context) {
        super(context);
        this.mContext = context;
        // With this view passed as the parent, the layout's children are added to this view, and
        // the returned rootView is this layout itself.
        rootView = LayoutInflater.from(context).inflate(R.layout.layout_loading_view, this);
    }

    @Override
    public void onAttachedToWindow() {
        super.onAttachedToWindow();

        loadingImageView = rootView.findViewById(R.id.iv_loading);
    }

    public void showLoading() {
        if (isLoading) {
            return;
        }

        isLoading = true;
        loadingImageView.setImageResource(R.drawable.loading);

        Animation operatingAnim = AnimationUtils.loadAnimation(mContext, R.anim.rotate_anim);
        LinearInterpolator lin = new LinearInterpolator();
        // The linear interpolator keeps the rotation at an even speed, with no easing at the start
        // or end of each cycle.
        operatingAnim.setInterpolator(lin);
        loadingImageView.startAnimation(operatingAnim);

        bringToFront();
    }

    public void hideLoading() {
        if (!isLoading) {
            return;
        }

        isLoading = false;
        loadingImageView.setImageDrawable(null);
        loadingImageView.clearAnimation();
    }
}
