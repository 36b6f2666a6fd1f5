/*
 * Shows a full-screen picture guide over a host ViewGroup: a ViewPager of image pages, a row of
 * dot indicators, a skip button and a confirm button. The host comes from the two-argument
 * constructor and the picture resource ids from setPictures; both are needed before display, which
 * inflates and attaches the layout, builds pages and dots, then sets up the buttons. With several
 * pictures, skip starts disabled while GuideViewHandler counts down once a second on its text.
 * GuidePageChangeListener keeps the dots in step and swaps skip for confirm on the last page.
 */
package com.selvetix.htkjtrip.ui.widget;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.os.Parcelable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.selvetix.htkjtrip.config.CorpConfig;
import com.selvetix.htkjtrip.corpfoundation.logger.CorpLog;
import com.selvetix.htkjtrip.corpfoundation.utils.ConvertUtils;
import com.travel.crec.android.R;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

public class GuideView extends RelativeLayout {
    private ViewPager mImagePager = null;
    private List<View> advPics;
    private ImageView[] mIndicators = null;
    private ViewGroup indicatorGroup;
    private Context mContext;
    /**
     * Seconds left in the skip countdown plus one; startCountTime sets it and GuideViewHandler
     * lowers it by one per message.
     */
    private int countTime;
    private RelativeLayout rootView;
    private Button confirmBtn, skipBtn;
    /**
     * Created during construction, so it is bound to the looper of the constructing thread; its
     * messages drive the countdown.
     */
    private Handler handler = new GuideViewHandler(this);
    private ViewGroup superView;
    private ArrayList<Integer> pictures;

    /**
     * Leaves mContext, superView and advPics unset, so display needs the two-argument constructor.
     */
    public GuideView(Context context) {
        super(context);
    }

    public void setPictures(ArrayList<Integer> pictures) {
        this.pictures = pictures;
    }

    public GuideView(Context context, ViewGroup superView) {
        super(context);
        this.mContext = context;
        this.superView = superView;
        advPics = new ArrayList<>();

    }

    private void hide() {
        // Detaches the inflated guide layout from the host; both skip and confirm end here.
        superView.removeView(rootView);
    }

    private void initButton() {
        // A single picture is also the last page, so the confirm state is shown at once and no
        // countdown starts; indicatorGroup must already be set by initViewPager.
        if (pictures.size() == 1) {
            confirmBtn.setVisibility(VISIBLE);
            skipBtn.setVisibility(GONE);
            indicatorGroup.setVisibility(GONE);
        } else {
            // Skip stays disabled until GuideViewHandler reaches the end of the countdown.
            skipBtn.setEnabled(false);
            startCountTime();
        }
    }

    private void initView() {
        rootView = (RelativeLayout) View.inflate(mContext, R.layout.fragment_advertisement, null);
        mImagePager = rootView.findViewById(R.id.adv_pager);
        skipBtn = rootView.findViewById(R.id.btn_skip);
        confirmBtn = rootView.findViewById(R.id.btn_confirm);

        skipBtn.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                hide();
            }
        });

        confirmBtn.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                hide();
            }
        });

        superView.addView(rootView);
    }

    private void initViewPager() {

        // One ImageView per resource id, stretched with FIT_XY to fill the page; advPics is handed
        // to AdvAdapter, so list order is page order.
        for (int i = 0; i < pictures.size(); i++) {
            ImageView imageView = new ImageView(mContext);
            imageView.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
            imageView.setScaleType(ImageView.ScaleType.FIT_XY);
            imageView.setImageResource(pictures.get(i));
            advPics.add(imageView);
        }


        indicatorGroup = rootView.findViewById(R.id.viewGroup);
        mIndicators = new ImageView[advPics.size()];

        int margin = ConvertUtils.dipToPx(5);
        // One params object is shared by every dot, giving each 5dp, converted to pixels, on left
        // and right.
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        params.setMargins(margin, 0, margin, 0);

        for (int i = 0; i < advPics.size(); i++) {
            ImageView imageView = new ImageView(getContext());
            imageView.setLayoutParams(params);
            mIndicators[i] = imageView;
            //默认选中第一页
            if (i == 0) {
                mIndicators[i].setBackgroundResource(R.drawable.shape_indicator_dot_selected);
            } else {
                mIndicators[i].setBackgroundResource(R.drawable.shape_indicator_dot_default);
            }
            indicatorGroup.addView(mIndicators[i]);
        }


        // The adapter and listener are set after the dots exist, since onPageSelected indexes
        // mIndicators.
        mImagePager.setAdapter(new AdvAdapter(advPics));
        mImagePager.addOnPageChangeListener(new GuidePageChangeListener());

    }


    private void startCountTime() {
        int countLimit = CorpConfig.GUIDE_TIMEOUT;
        if (countLimit > 0) {
            // Integer division: a value of 2000 or more is taken as milliseconds and written back
            // in seconds, e.g. 5000 becomes 5; smaller values are kept as they are. The write
            // changes the shared config for later calls.
            if (countLimit / 1000 > 1f) {
                CorpConfig.GUIDE_TIMEOUT = countLimit / 1000;
            }
        }
        // The extra one is spent by the first message: with 5, countTime is 6, the immediate
        // message shows 5, then 4, 3, 2, 1 a second apart, and the next message restores the skip
        // text and enables the button. A timeout of 0 enables skip on the first message.
        countTime = CorpConfig.GUIDE_TIMEOUT + 1;

        handler.sendEmptyMessage(0);
    }

    public void display() {
        // Order matters: initViewPager needs rootView from initView, and initButton needs
        // indicatorGroup from initViewPager.
        initView();
        initViewPager();
        initButton();
    }

    /**
     * Static with a WeakReference so pending delayed messages do not keep the view alive; once the
     * view has been collected, a message is dropped and the countdown stops.
     */
    public static class GuideViewHandler extends Handler {

        private final WeakReference<GuideView> weakReference;

        public GuideViewHandler(GuideView guideView) {
            weakReference = new WeakReference<>(guideView);
        }

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            GuideView guideView = weakReference.get();
            if (guideView != null) {
                if (guideView.countTime > 1) {
                    guideView.countTime--;
                    CorpLog.d("GuideView", "" + guideView.countTime);
                    guideView.skipBtn.setText(guideView.countTime + "");
                    sendEmptyMessageDelayed(0, 1000);
                } else {
                    guideView.skipBtn.setText(guideView.getResources().getString(R.string.guide_skip));
                    guideView.skipBtn.setEnabled(true);
                }
            }
        }
    }


    /**
     * Pages are prebuilt views kept in a list; each view serves as its own page key, which is why
     * isViewFromObject compares by identity and destroyItem removes the same view it added.
     */
    public final class AdvAdapter extends PagerAdapter {
        private List<View> views;

        public AdvAdapter(List<View> views) {
            this.views = views;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            ((ViewPager) container).removeView(views.get(position));
        }

        @Override
        public void finishUpdate(ViewGroup container) {
        }

        @Override
        public int getCount() {

            return views.size();
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            container.addView(views.get(position), 0);
            return views.get(position);
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {

            return view == object;

        }

        @Override
        public void restoreState(Parcelable state, ClassLoader loader) {
        }

        @Override
        public Parcelable saveState() {
            // Returning null saves no pager state for this adapter.
            return null;
        }

        @Override
        public void startUpdate(ViewGroup container) {
        }

    }

    public final class GuidePageChangeListener implements ViewPager.OnPageChangeListener {


        @Override
        public void onPageScrollStateChanged(int arg0) {
        }

        @Override
        public void onPageScrolled(int arg0, float arg1, int arg2) {
        }

        @Override
        public void onPageSelected(int position) {

            // The modulo keeps the index inside the dot array, which has one dot per page.
            int selectItem = position % advPics.size();
            for (int i = 0; i < mIndicators.length; i++) {

                // Each pass marks the selected dot and resets any other dot, so after the loop
                // exactly one dot shows as selected.
                mIndicators[selectItem].setBackgroundResource(R.drawable.shape_indicator_dot_selected);
                if (selectItem != i) {
                    mIndicators[i].setBackgroundResource(R.drawable.shape_indicator_dot_default);
                }
            }


            // On the last page confirm replaces skip and the dots are hidden; moving back to an
            // earlier page restores them.
            if (selectItem == mIndicators.length - 1) {
                confirmBtn.setVisibility(VISIBLE);
                skipBtn.setVisibility(GONE);
                indicatorGroup.setVisibility(GONE);
            } else {
                confirmBtn.setVisibility(GONE);
                skipBtn.setVisibility(VISIBLE);
                indicatorGroup.setVisibility(VISIBLE);
            }
        }

    }

    public void show() {
        // rootView must have no parent here, for example after hide, since ViewGroup.addView
        // rejects a child that already has one; display must have built rootView first.
        superView.addView(rootView);

    }
}
