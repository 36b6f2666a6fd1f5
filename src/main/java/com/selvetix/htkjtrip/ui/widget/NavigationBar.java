/*
 * Custom title bar that inflates its layout into itself, styles it from stored custom resources
 * and fills its items from a NavigationBarModel. The constructor builds the views, then reads
 * base64 icon images and colour values from the custom resource SharedPreferences. initItems later
 * applies back text, title and hide-left state from the model and maps up to two right-side items
 * onto image buttons. Button presses, and rows of the pop-up opened by the more item, go to the
 * NavigationOperationListener from setListener, which must be set before any click.
 */
package com.selvetix.htkjtrip.ui.widget;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.Base64;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.selvetix.htkjtrip.corpfoundation.base.MyContextWrapper;
import com.selvetix.htkjtrip.corpfoundation.utils.IOUtils;
import com.selvetix.htkjtrip.leoma.model.NavigationBarItem;
import com.selvetix.htkjtrip.leoma.model.NavigationBarModel;
import com.selvetix.htkjtrip.model.protocol.NavigationOperationListener;
import com.selvetix.htkjtrip.util.SharedPrefUtils;
import com.travel.crec.android.R;

public class NavigationBar extends RelativeLayout implements View.OnClickListener {
    public static final int NAVI_BAR_STYLE_HIDE = 0;
    public static final int NAVI_BAR_STYLE_OVERLAY = 1;
    public static final int NAVI_BAR_STYLE_LINEAR = 2;
    public static final int NAVI_BAR_STYLE_TRANSPARENT = 3;
    private View rootView;
    private Context mContext;
    private RelativeLayout barRel, layoutCancel;
    private ImageButton backIBtn, right1IBtn, right2IBtn;
    private TextView titleTv, backTextTv;
    private NavigationBarModel mNavigationBarModel;
    /**
     * Base64-encoded image data read from preferences; an empty string means no custom image, so
     * the built-in drawable is used.
     */
    private String backImageStream, closeImageStream, moreImageStream, homeImageStream;

    private NavigationOperationListener mListener;

    public NavigationBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        mContext = context;
        initViews();
        // initViews must run first, because initCustomResource writes colours and the back image
        // onto the views it looks up.
        initCustomResource();
    }

    private Bitmap convertToBitmap(String base64String) {
        Bitmap bitmap = null;
        try {
            byte[] bitmapArray;
            // A decode failure such as malformed base64 is caught and printed, returning null;
            // BitmapFactory also returns null for bytes it cannot decode, and callers treat null
            // as keep the current image.
            bitmapArray = Base64.decode(base64String, Base64.DEFAULT);
            bitmap =
                    BitmapFactory.decodeByteArray(bitmapArray, 0, bitmapArray.length);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return bitmap;
    }

    private void initCustomResource() {
        SharedPreferences sharedPref = SharedPrefUtils.getCustomResourcePref();
        backImageStream = sharedPref.getString("back", "");
        closeImageStream = sharedPref.getString("close", "");
        homeImageStream = sharedPref.getString("home", "");
        moreImageStream = sharedPref.getString("more", "");


        // Colours are stored as decimal strings of packed ARGB ints.
        String bgColor = sharedPref.getString("background", "");
        String fColor = sharedPref.getString("foreground", "");
        String fColorS = sharedPref.getString("foregroundS", "");
        if (!TextUtils.isEmpty(bgColor)) {
            int color = Integer.parseInt(bgColor);
            // %08x prints the int as eight hex digits in two's complement, giving the #AARRGGBB
            // form Color.parseColor accepts: -16777216 becomes #ff000000. A non-numeric string
            // makes parseInt throw NumberFormatException here, inside the constructor.
            bgColor = String.format("#%08x", color);
        }
        if (!TextUtils.isEmpty(fColor)) {
            int color = Integer.parseInt(fColor);
            fColor = String.format("#%08x", color);
        }
        if (!TextUtils.isEmpty(fColorS)) {
            int color = Integer.parseInt(fColorS);
            fColorS = String.format("#%08x", color);
        }
        setBgColor(bgColor);
        // fColor colours the title, fColorS the back text.
        setForegroundColor(fColor, fColorS);
        // Only the back image is applied now; the close, home and more images are kept for
        // initRightItems.
        setBackImage(backImageStream);
    }

    private void initLeftItems() {

        // Each text is applied only when present; back text and pre-title write into the same back
        // text view, so a pre-title replaces the left text.
        if (!TextUtils.isEmpty(mNavigationBarModel.getLeft())) {
            setBackText(mNavigationBarModel.getLeft());
        }
        if (!TextUtils.isEmpty(mNavigationBarModel.getTitle())) {
            setTitle(mNavigationBarModel.getTitle());
        }
        if (!TextUtils.isEmpty(mNavigationBarModel.getPreTitle())) {
            setPreTitle(mNavigationBarModel.getPreTitle());
        }
        // Runs last, so hiding the left area holds even when back text was just set.
        if (mNavigationBarModel.isHideLeft()) {
            hideLeft();
        }
    }

    private void initPopUpView(View clickView, NavigationBarItem[] items) {
        final BubblePopupWindow popup = new BubblePopupWindow(getContext());
        // The pop-up layout has three rows, so items beyond the third are ignored.
        int length = items.length > 2 ? 3 : items.length;
        View view = LayoutInflater.from(getContext()).inflate(R.layout.layout_pop_window, null);
        popup.setBubbleView(view);
        // A fully transparent background drawable; together with the focus and outside-touch flags
        // below it lets a tap outside close the window.
        popup.setBackgroundDrawable(new ColorDrawable(0x0));
        popup.setFocusable(true);
        popup.setTouchable(true);
        popup.setOutsideTouchable(true);

        View contentView = popup.getContentView();
        RelativeLayout rl1 = contentView.findViewById(R.id.rl1);
        RelativeLayout rl2 = contentView.findViewById(R.id.rl2);
        RelativeLayout rl3 = contentView.findViewById(R.id.rl3);

        ImageView imageView1 = rl1.findViewById(R.id.iv1);
        ImageView imageView2 = rl2.findViewById(R.id.iv2);
        ImageView imageView3 = rl3.findViewById(R.id.iv3);

        TextView tv1 = rl1.findViewById(R.id.tv1);
        TextView tv2 = rl2.findViewById(R.id.tv2);
        TextView tv3 = rl3.findViewById(R.id.tv3);

        RelativeLayout[] relativeLayouts = {rl1, rl2, rl3};
        ImageView[] imageViews = {imageView1, imageView2, imageView3};
        TextView[] textViews = {tv1, tv2, tv3};

        // Unused rows are hidden; with three or more items all rows keep their layout state.
        if (items.length == 1) {
            rl2.setVisibility(GONE);
            rl3.setVisibility(GONE);
        } else if (items.length == 2) {
            rl3.setVisibility(GONE);
        }
        for (int i = 0; i < length; i++) {
            int type = items[i].getType();
            RelativeLayout relativeLayout = relativeLayouts[i];
            ImageView imageView = imageViews[i];
            TextView textView = textViews[i];
            // Types 1, 2 and 3 map to refresh, share and open in browser; a row with any other
            // type keeps its layout defaults and gets no listener. Each row handler calls the
            // listener and then dismisses the pop-up.
            switch (type) {
                case 1:
                    relativeLayout.setVisibility(VISIBLE);
                    imageView.setImageResource(R.drawable.icon_navi_refresh);
                    textView.setText(MyContextWrapper.getContextWrapper().getText(R.string.navigation_bar_refresh));
                    relativeLayout.setOnClickListener(new OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            mListener.onClickRefreshButton();
                            popup.dismiss();
                        }
                    });
                    break;
                case 2:
                    relativeLayout.setVisibility(VISIBLE);
                    imageView.setImageResource(R.drawable.icon_navi_share);
                    textView.setText(MyContextWrapper.getContextWrapper().getText(R.string.navigation_bar_share));
                    relativeLayout.setOnClickListener(new OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            mListener.onClickShareButton();
                            popup.dismiss();
                        }
                    });
                    break;
                case 3:
                    relativeLayout.setVisibility(VISIBLE);
                    imageView.setImageResource(R.drawable.icon_navi_open_url);
                    textView.setText(MyContextWrapper.getContextWrapper().getText(R.string.navigation_bar_open_browser));
                    relativeLayout.setOnClickListener(new OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            mListener.onClickOpenUrlButton();
                            popup.dismiss();
                        }
                    });
                    break;
            }

        }
        popup.setWidth(ViewGroup.LayoutParams.WRAP_CONTENT);
        popup.setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
        popup.show(clickView, 80, 0);
    }

    private void initRightItems() {
        NavigationBarItem[] rightItems = mNavigationBarModel.getRight();
        // With no right items both right buttons keep their layout state.
        if (IOUtils.isArrayEmpty(rightItems)) {
            return;
        }

        if (rightItems.length == 1) {
            right1IBtn.setVisibility(VISIBLE);
            right2IBtn.setVisibility(GONE);
        } else {
            right1IBtn.setVisibility(VISIBLE);
            right2IBtn.setVisibility(VISIBLE);
        }
        // Only the first two items are used.
        int count = rightItems.length > 1 ? 2 : rightItems.length;
        for (int i = 0; i < count; i++) {
            final NavigationBarItem item = rightItems[i];
            int type = item.getType();
            ImageButton mImageBtn;
            // With one item it goes to right1IBtn; with two or more, the first item goes to
            // right2IBtn and the second to right1IBtn.
            if (count == 1) {
                mImageBtn = right1IBtn;
            } else if (i == 0) {
                mImageBtn = right2IBtn;
            } else {
                mImageBtn = right1IBtn;
            }
            // Types: 1 close, 2 home, 3 more. A stored custom image is tried first, otherwise the
            // built-in drawable is set; if the custom image fails to decode, the button keeps the
            // image it had. Any other type leaves the button visible with no new image or
            // listener.
            switch (type) {
                case 1:
                    //close
                    if (!TextUtils.isEmpty(closeImageStream)) {
                        setImage(mImageBtn, closeImageStream);
                    } else {
                        mImageBtn.setImageDrawable(getResources().getDrawable(R.drawable.icon_navibar_close));
                    }
                    mImageBtn.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
                    mImageBtn.setOnClickListener(new OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            mListener.onClickCloseButton();
                        }
                    });
                    break;
                case 2:
                    if (!TextUtils.isEmpty(homeImageStream)) {
                        setImage(mImageBtn, homeImageStream);
                    } else {
                        mImageBtn.setImageDrawable(getResources().getDrawable(R.drawable.icon_navibar_home));
                    }
                    mImageBtn.setScaleType(ImageView.ScaleType.FIT_XY);
                    mImageBtn.setOnClickListener(new OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            mListener.onClickHomeButton();
                        }
                    });
                    break;
                case 3:
                    if (!TextUtils.isEmpty(moreImageStream)) {
                        setImage(mImageBtn, moreImageStream);
                    } else {
                        mImageBtn.setImageDrawable(getResources().getDrawable(R.drawable.icon_navi_more));
                    }
                    mImageBtn.setScaleType(ImageView.ScaleType.FIT_CENTER);
                            mImageBtn.setOnClickListener(new OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    // The pop-up opens only when the item carries sub-items;
                                    // otherwise the tap does nothing.
                                    if (!IOUtils.isArrayEmpty(item.getSubItem())) {
                                        initPopUpView(mImageBtn, item.getSubItem());
                                    }
                                }
                            });
                    break;
            }

        }

    }

    private void initViews() {
        // Inflating with this as root attaches the layout to the bar and returns the bar itself,
        // so rootView is this view.
        rootView = LayoutInflater.from(mContext).inflate(R.layout.bar_navigation, this);
        barRel = rootView.findViewById(R.id.rel_bar);
        backIBtn = rootView.findViewById(R.id.btn_back);
        backTextTv = rootView.findViewById(R.id.tv_backText);
        layoutCancel = rootView.findViewById(R.id.layout_cancel);
        titleTv = rootView.findViewById(R.id.tv_title);
        right1IBtn = rootView.findViewById(R.id.btn_rigth1);
        right2IBtn = rootView.findViewById(R.id.btn_rigth2);
        // Both back controls share onClick below.
        backIBtn.setOnClickListener(this);
        backTextTv.setOnClickListener(this);
    }

    private void setBackImage(String imgUri) {
        setImage(backIBtn, imgUri);
    }

    /**
     * Does nothing for an empty string or undecodable data; the view must be an ImageButton
     * because of the cast.
     */
    private void setImage(View view, String imgUri) {
        if (TextUtils.isEmpty(imgUri)) {
            return;
        }
        Bitmap bitmap = convertToBitmap(imgUri);
        if (bitmap != null) {
            ImageButton btn = (ImageButton) view;
            btn.setImageBitmap(bitmap);
        }
    }

    private void setBgColor(String bgColor) {
        if (TextUtils.isEmpty(bgColor)) {
            return;
        }
        // The colour goes on the inner bar layout, not on this view.
        barRel.setBackgroundColor(Color.parseColor(bgColor));
    }

    private void setForegroundColor(String fColor, String fColorS) {
        if (!TextUtils.isEmpty(fColor)) {
            titleTv.setTextColor(Color.parseColor(fColor));
        }
        if (!TextUtils.isEmpty(fColorS)) {
            backTextTv.setTextColor(Color.parseColor(fColorS));
        }
    }

    ///////////////////////////////////////////////////////////////////////////////////////////////////////
    public final void setTransparentBg() {
        // Sets the outer view transparent; barRel keeps any colour from setBgColor. setTitle and
        // setBackText return early on an empty string, so the two calls below leave the current
        // texts in place.
        rootView.setBackgroundColor(getResources().getColor(R.color.transparent));
        setTitle("");
        setBackText("");
    }


    public final void hideLeft() {
        // INVISIBLE rather than GONE keeps the cancel area's space in the layout.
        layoutCancel.setVisibility(INVISIBLE);
    }

    public final void setTitle(String strTitle) {
        if (TextUtils.isEmpty(strTitle)) {
            return;
        }
        titleTv.setText(strTitle);
    }

    public final void setBackText(String backText) {
        if (TextUtils.isEmpty(backText)) {
            return;
        }
        // Showing back text also makes the back button visible.
        backIBtn.setVisibility(VISIBLE);
        backTextTv.setVisibility(VISIBLE);
        backTextTv.setText(backText);
    }

    public void setPreTitle(String strText) {
        if (TextUtils.isEmpty(strText)) {
            return;
        }
        backIBtn.setVisibility(VISIBLE);
        backTextTv.setVisibility(VISIBLE);
        backTextTv.setText(strText);
    }
    ///////////////////////////////////////////////////////////////////////////////////////////////////////

    public void initItems(NavigationBarModel navigationBarModel) {
        // A null model is ignored and the previous model stays.
        if (navigationBarModel == null) return;
        mNavigationBarModel = navigationBarModel;
        initLeftItems();
        initRightItems();
    }

    @Override
    public void onClick(View v) {
        // The back arrow and the back text both count as back.
        if (v.getId() == R.id.btn_back || v.getId() == R.id.tv_backText) {
            mListener.onClickBackButton();
        }
    }

    public void setListener(NavigationOperationListener mListener) {
        this.mListener = mListener;
    }

    public void setBackTvClickable(boolean clickable) {
        // Only the text's clickability changes; the back button stays clickable.
        backTextTv.setClickable(clickable);
    }
}
