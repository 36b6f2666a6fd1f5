/*
 * A PhotoView that drops its drawable whenever it is detached from the window, after the parent's
 * own detach handling has run.
 */
package com.selvetix.htkjtrip.imageloader.imagepicker.ui

import android.content.Context
import android.util.AttributeSet

import uk.co.senab.photoview.PhotoView

/**
 * 带有回收功能的图片的PhotoView
 */
class RecyclablePhotoView : PhotoView {
    constructor(ctx: Context) : super(ctx)
    constructor(ctx: Context, attrs: AttributeSet) : super(ctx, attrs)

    override fun onDetachedFromWindow() {
        super.onDetachedFromWindow()
        setImageDrawable(null)
    }
}
