package com.selvetix.htkjtrip.corpfoundation.ui;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.util.AttributeSet;
import android.widget.ImageView;

import com.selvetix.htkjtrip.corpfoundation.R;

/**
 * An ImageView drawn inside a circle, with an optional ring around it (attrs border_visible,
 * border_width, border_color, and border_gap between the ring and the picture).
 */
public class TravelCircleImageView extends ImageView {
    private final Paint borderPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Path clip = new Path();
    private boolean borderVisible;
    private float borderWidth;
    private float borderGap;

    public TravelCircleImageView(Context context) {
        this(context, null);
    }

    public TravelCircleImageView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public TravelCircleImageView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.TravelCircleImageView, defStyleAttr, 0);
        borderVisible = a.getBoolean(R.styleable.TravelCircleImageView_border_visible, false);
        borderWidth = a.getDimension(R.styleable.TravelCircleImageView_border_width, 0);
        borderGap = a.getDimension(R.styleable.TravelCircleImageView_border_gap, 0);
        borderPaint.setColor(a.getColor(R.styleable.TravelCircleImageView_border_color, Color.WHITE));
        a.recycle();
        borderPaint.setStyle(Paint.Style.STROKE);
        borderPaint.setStrokeWidth(borderWidth);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float cx = getWidth() / 2f;
        float cy = getHeight() / 2f;
        float outer = Math.min(cx, cy);
        boolean ring = borderVisible && borderWidth > 0;
        float inner = ring ? outer - borderWidth - borderGap : outer;
        if (inner <= 0) {
            return;
        }
        clip.reset();
        clip.addCircle(cx, cy, inner, Path.Direction.CW);
        int save = canvas.save();
        canvas.clipPath(clip);
        super.onDraw(canvas);
        canvas.restoreToCount(save);
        if (ring) {
            canvas.drawCircle(cx, cy, outer - borderWidth / 2f, borderPaint);
        }
    }
}
