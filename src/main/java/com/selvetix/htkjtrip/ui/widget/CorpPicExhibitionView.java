/*
 * Shows a full-screen gallery overlay on the current activity's content view, using one shared
 * instance that is rebound to each calling activity. showExhibitor stores the config and starts
 * loading three ImageViews placed one screen width apart (previous, current, next); when the
 * current bitmap arrives, show() attaches the overlay and animates the picture from the thumbnail
 * rectangle in config up to full size. Drags shift all three views together, and a swap rotates
 * the view references and reloads only the recycled one. A tap, or deleting the last picture,
 * plays the reverse animation and detaches the overlay. valueAnimator runs chained animation
 * tasks, and the inAnime flag blocks touches and deletes while one runs.
 */
package com.selvetix.htkjtrip.ui.widget;

import android.animation.Animator;
import android.animation.ValueAnimator;
import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.graphics.Bitmap;
import android.text.TextUtils;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.selvetix.htkjtrip.config.CorpEngine;
import com.selvetix.htkjtrip.corpfoundation.base.Config;
import com.selvetix.htkjtrip.corpfoundation.base.CorpTaskDispatcher;
import com.selvetix.htkjtrip.corpfoundation.base.MyContextWrapper;
import com.selvetix.htkjtrip.corpfoundation.utils.ConvertUtils;
import com.selvetix.htkjtrip.leoma.Leoma;
import com.selvetix.htkjtrip.model.dto.ExhibitionObject;
import com.selvetix.htkjtrip.model.dto.Rect;
import com.selvetix.htkjtrip.model.navigator.CorpBusinessNavigator;
import com.selvetix.htkjtrip.ui.activity.BaseCorpActivity;
import com.selvetix.htkjtrip.ui.fragment.WebViewComponent;
import com.selvetix.htkjtrip.util.AppUtils;
import com.travel.crec.android.R;

import java.util.ArrayList;

@TargetApi(11)
public class CorpPicExhibitionView {

    /**
     * eventType is set to EventTypeClick on each accepted down and becomes EventTypeSlide once the
     * finger moves more than SLIDE_MIN; touchEnd acts only on those two values.
     */
    private static final int EventTypeNone = 100;
    private static final int EventTypeClick = 0;
    private static final int EventTypeSlide = 1;
    private static final int EventTypePop = 2;

    /**
     * Margin applied on all four sides of each image view.
     */
    private static final int IMG_MARGIN = ConvertUtils.dipToPx(55 / 2.0f);
    private static final int SLIDE_MIN = ConvertUtils.dipToPx(5.0f);
    /**
     * Area the fitted image is centred in, fixed when the class loads; e.g. a 1080 px screen with
     * an 80 px margin gives viewWidth 920. The height subtracts the margin once plus 28dp.
     */
    private static final float viewWidth = Config.ScreenWidth - IMG_MARGIN * 2;
    private static final float viewHeight = Config.ScreenHeight - IMG_MARGIN - ConvertUtils.dipToPx(28.0f);

    /**
     * Single reused overlay; showExhibitor rebinds mactivity and config on every call instead of
     * building a new one.
     */
    private static CorpPicExhibitionView instance;
    private BaseCorpActivity mactivity;
    private ArrayList<String> pics;
    private Exhibitor exhibitor;
    private ViewGroup decorView;
    /**
     * Index into pics of the picture shown by exhibitor.currentImage; kept in step with every
     * reference rotation.
     */
    private int currentIndex;
    private int picSize;
    private TextView indexLabel;
    private TextView descLabel;
    private Button deleteBtn;
    private boolean inEvent;
    private float downX;
    /**
     * Size of the current bitmap after fitting it inside viewWidth x viewHeight, set when the
     * current image loads and read by initShowOffset.
     */
    private float imgWidth;
    private float imgHeight;
    private int eventType;
    /**
     * Last x seen in a move event; deltas during a slide are measured from it, not from downX.
     */
    private float X;
    /**
     * Translation in left/top and scale in width/height that place the current image over the
     * thumbnail; show animates from it and exit animates back to it.
     */
    private Rect scaleRect;
    private RelativeLayout rootView;

    private ExhibitionObject config;

    //state control
    private boolean inAnime;
    private boolean sliding;
    private boolean exhibitorUpdating;
    /**
     * Counter that gives each image request a new id, stored as the ImageView tag.
     */
    private int requestSeq;

    /**
     * Runs tasks[current] as a begin-to-end animation and, when it ends, starts tasks[current + 1]
     * with the same range and duration, so tasks play one after another; e.g. valueAnimator(300,
     * true, up, slide) plays up then slide, about 600 ms in all. A null entry still takes its time
     * slot but does nothing. The parameter inAnime shadows the field: the field is set true when
     * the first task starts and false after the last task ends, only when the parameter is true.
     */
    private void valueAnimator(final float begin, final float end, final long duration, final boolean inAnime, final int current, final Task... tasks) {
        if (tasks != null && tasks.length - current > 0) {
            final Task task = tasks[current];
            final int remainTask = tasks.length - current - 1;
            ValueAnimator animator = ValueAnimator.ofFloat(begin, end);
            animator.setDuration(duration);
            animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                @Override
                public void onAnimationUpdate(ValueAnimator animation) {
                    float v = (float) animation.getAnimatedValue();
                    if (task != null) {
                        task.update(animation, v);
                    }
                }
            });
            animator.addListener(new MAnimatorListener() {

                @Override
                public void onAnimationEnd(Animator animation) {
                    if (task != null) {
                        task.finish();
                    }

                    if (remainTask == 0) {
                        if (inAnime) {
                            CorpPicExhibitionView.this.inAnime = false;
                        }
                    } else {
                        valueAnimator(begin, end, duration, inAnime, current + 1, tasks);
                    }
                }

                @Override
                public void onAnimationStart(Animator animation) {
                    if (current == 0 && inAnime) {
                        CorpPicExhibitionView.this.inAnime = true;
                    }

                    if (task != null) {
                        task.start();
                    }
                }
            });
            animator.start();
        }
    }

    /**
     * Chains tasks over 0 to 1, so each task's v is its progress fraction.
     */
    private void valueAnimator(long duration, boolean inAnime, Task... tasks) {
        valueAnimator(0, 1, duration, inAnime, 0, tasks);
    }

    /**
     * Uses a 500 ms duration per task.
     */
    private void valueAnimator(final boolean inAnime, Task... tasks) {
        valueAnimator(500, inAnime, tasks);
    }

    /**
     * Only showExhibitor constructs this, and the Exhibitor's three image views live as long as
     * the shared instance.
     */
    private CorpPicExhibitionView(BaseCorpActivity activity) {
        this.mactivity = activity;
        this.exhibitor = new Exhibitor(activity);
    }

    /**
     * Needs initView to have run and config set; pics, picSize and currentIndex must be read
     * before generateImgView, because displayImg checks the index against them. The loading
     * indicator (30 s timeout) stays up until the show animation starts or a load fails; show is
     * only triggered by the index-0 view.
     */
    private void commonInit() {
        mactivity.showLoading(false, 30000, null);
        pics = config.getPicUrls();
        picSize = pics.size();
        currentIndex = config.getCurrentIndex();
        deleteBtn.setVisibility(View.GONE);
        descLabel.setVisibility(config.getExhibitType() == 1 ? View.VISIBLE : View.GONE);
        deleteBtn.setText(MyContextWrapper.getContextWrapper().getResources().getString(R.string.delete));
        inEvent = false;
        exhibitorUpdating = false;
        inAnime = false;
        generateImgView(exhibitor.currentImage, 0);
        generateImgView(exhibitor.previousImage, -1);
        generateImgView(exhibitor.nextImage, 1);
        updateIndex();
    }

    /**
     * Indexes outside pics return quietly, which is how the missing neighbour at either end is
     * skipped. An empty URL or a failed fetch hides the loading indicator and drops the handler
     * stored under "NativeScene.photo_gallery". The fetch runs through CorpTaskDispatcher.httpPost
     * and the bitmap is applied on the UI thread.
     */
    private void displayImg(final ImageView imageView, final int picIndex, final boolean isCurrent) {
        if(picIndex >= picSize || picIndex < 0){
            return;
        }
        final String url = pics.get(picIndex);
        if (TextUtils.isEmpty(url)) {
            mactivity.hideLoading();
            Leoma.getInstance().removeHandlerFromMap("NativeScene.photo_gallery");
            return;
        }

        // A reused view shows the placeholder instead of its old picture while the new one loads.
        if (imageView.getDrawable() != null) {
            imageView.setImageResource(R.drawable.pic_default);
        }
        // Tags the view with this request so a load that finishes after the view was reused for
        // another picture is dropped. The tag is checked before the fetch, after it, and again on
        // the UI thread. Each request gets a new id.
        final int requestId = ++requestSeq;
        imageView.setTag(requestId);
        CorpTaskDispatcher.httpPost(new Runnable() {
            @Override
            public void run() {
                if(requestId != (int)imageView.getTag()) {
                    mactivity.hideLoading();
                    Leoma.getInstance().removeHandlerFromMap("NativeScene.photo_gallery");
                    return;
                }
                final Bitmap bitmap = AppUtils.getWebImg(url, viewWidth, viewHeight);
                if (bitmap == null || requestId != (int)imageView.getTag()) {
                    mactivity.hideLoading();
                    Leoma.getInstance().removeHandlerFromMap("NativeScene.photo_gallery");
                    return;
                }
                CorpTaskDispatcher.runOnUIThread(new Runnable() {
                    @Override
                    public void run() {
                        if(requestId != (int)imageView.getTag()){
                            return;
                        }
                        imageView.setImageBitmap(bitmap);
                        if (isCurrent) {
                            // Fits the bitmap inside the view area by its tighter side; e.g.
                            // 2000x1000 into 920x1500 gives scale max(2.17, 0.67) = 2.17, so the
                            // image is 920x460.
                            float scale = Math.max(bitmap.getWidth() / viewWidth, bitmap.getHeight() / viewHeight);
                            imgWidth = bitmap.getWidth() / scale;
                            imgHeight = bitmap.getHeight() / scale;
                            show();
                        }
                    }
                });
            }
        });
    }

    /**
     * A drag past one fifth of viewWidth in either direction swaps to the neighbour; a positive
     * translation (drag right) moves to the previous picture. The offset is read after the swap,
     * so it is the new current view's position (e.g. dragged to +300 on a 1080 px screen, the old
     * previous sits at -780) and the animation pulls it to 0. The duration scales with the
     * remaining distance: 300 * (1080 - 780) / 1080 is about 83 ms.
     */
    private void endSlide() {
        sliding = false;
        final boolean left = exhibitor.currentImage.getTranslationX() <= -(viewWidth * 1.0 / 5);
        final boolean right = exhibitor.currentImage.getTranslationX() >= viewWidth * 1.0 / 5;
        if (left || right) {
            updateExhibitor(right);
        }

        final float offset = exhibitor.currentImage.getTranslationX();
        // Re-spaces the neighbours one screen width from the current view, since a swap may have
        // changed which view is current.
        exhibitor.previousImage.setTranslationX(offset - Config.ScreenWidth);
        exhibitor.nextImage.setTranslationX(offset + Config.ScreenWidth);
        Task slideBack = new Task() {
            @Override
            public void update(ValueAnimator animation, float v) {
                // A new drag starting during the settle ends the animation at once; the final
                // update then returns on sliding, leaving the views where the drag puts them.
                if (sliding && v < 1) {
                    animation.end();
                    return;
                }

                if (sliding) {
                    return;
                }

                float x = offset * (1 - v);
                exhibitor.currentImage.setTranslationX(x);
                // After a swap, the recycled view (previous when right, next when left) is still
                // loading, so only the other neighbour moves along with the current view.
                if (!right) {
                    if (left) {
                        exhibitor.previousImage.setTranslationX(x - Config.ScreenWidth);
                    } else {
                        exhibitor.previousImage.setTranslationX(x - Config.ScreenWidth);
                        exhibitor.nextImage.setTranslationX(x + Config.ScreenWidth);
                    }
                } else {
                    exhibitor.nextImage.setTranslationX(x + Config.ScreenWidth);
                }

                // x reaches exactly 0 only at v = 1; the recycled view is then parked in its
                // off-screen slot.
                if (x == 0) {
                    if (left) {
                        exhibitor.nextImage.setTranslationX(Config.ScreenWidth);
                    } else if (right) {
                        exhibitor.previousImage.setTranslationX(-Config.ScreenWidth);
                    } else {
                        return;
                    }
                }
            }
        };
        // The inAnime flag is not set for this settle, so a new touch can interrupt it.
        valueAnimator((long) (300 * (Config.ScreenWidth - Math.abs(offset)) / Config.ScreenWidth), false, slideBack);
    }

    /**
     * Reverse of show: fades the overlay while moving and shrinking the current image back to
     * scaleRect over 500 ms, then hide detaches it. scaleRect holds the same scale in its width
     * and height fields, so getWidth serves both axes. The Leoma handler is removed as soon as the
     * animation starts, not when it ends.
     */
    private void exit() {
        Task task = new Task() {

            @Override
            public void update(ValueAnimator animation, float v) {
                rootView.setAlpha(1 - v);
                exhibitor.currentImage.setTranslationX(scaleRect.getLeft() * v);
                exhibitor.currentImage.setTranslationY(scaleRect.getTop() * v);
                exhibitor.currentImage.setScaleX(1 + (scaleRect.getWidth() - 1) * v);
                exhibitor.currentImage.setScaleY(1 + (scaleRect.getWidth() - 1) * v);
            }

            @Override
            public void finish() {
                hide();
            }
        };
        valueAnimator(true, task);
        Leoma.getInstance().removeHandlerFromMap("NativeScene.photo_gallery");
    }

    /**
     * index -1, 0 and 1 put the view one screen width left, centred, or one screen width right;
     * only index 0 counts as current and triggers show once loaded.
     */
    private void generateImgView(ImageView view, int index) {
        RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        lp.setMargins(IMG_MARGIN, IMG_MARGIN, IMG_MARGIN, IMG_MARGIN);
        lp.addRule(RelativeLayout.ABOVE, R.id.delete_btn);
        view.setLayoutParams(lp);
        view.setBackgroundResource(R.color.transparent);
        view.setScaleType(ImageView.ScaleType.FIT_CENTER);
        view.setTranslationX(Config.ScreenWidth * index);
        displayImg(view, currentIndex + index, index == 0);
    }

    /**
     * Removal is posted to the UI thread, and the parent is checked again there because the
     * overlay may have moved before the runnable runs.
     */
    private void hide() {
        if (isShown()) {
            CorpTaskDispatcher.runOnUIThread(new Runnable() {
                @Override
                public void run() {
                    if (rootView.getParent() == decorView) {
                        decorView.removeView(rootView);
                    }
                }
            });
        }
    }

    /**
     * No-op until the first showExhibitor call; otherwise it plays the exit animation.
     */
    public static void hideExhibitor() {
        if(instance == null){
            return;
        }
        instance.exit();
    }

    /**
     * Places the current image so that, scaled about its centre, its fitted picture covers the
     * thumbnail rectangle in config. The picture's left edge ends up at IMG_MARGIN + viewWidth *
     * (1 - s) / 2 + xOffset * s + x, and x is solved so this equals the thumbnail left. E.g.
     * margin 80, viewWidth 920, imgWidth 920, thumbnail left 100 and width 230: s = 0.25 (if the
     * width ratio is larger) and x = 100 - 345 - 80 = -325. The larger ratio is used so the
     * thumbnail is fully covered.
     */
    private void initShowOffset() {
        float xOffset = (viewWidth - imgWidth) / 2.0f;
        float yOffset = (viewHeight - imgHeight) / 2.0f;
        float scale = Math.max((float) config.getOffset().getWidth() / imgWidth, (float) config.getOffset().getHeight() / imgHeight);
        float x = config.getOffset().getLeft() - xOffset * scale - viewWidth * (1 - scale) / 2 - IMG_MARGIN;
        float y = config.getOffset().getTop() - yOffset * scale - viewHeight * (1 - scale) / 2 - IMG_MARGIN;
        scaleRect = new Rect(x, y, scale, scale);
        exhibitor.currentImage.setScaleX(scale);
        exhibitor.currentImage.setScaleY(scale);
        exhibitor.currentImage.setTranslationX(x);
        exhibitor.currentImage.setTranslationY(y);
    }

    /**
     * The current view is added last so it is drawn above its neighbours at first; later swaps
     * only change which reference is current, not the child order.
     */
    private void initView() {
        rootView = (RelativeLayout) View.inflate(mactivity, R.layout.pic_exhibition_layout, null);
        indexLabel = rootView.findViewById(R.id.index_label);
        deleteBtn = rootView.findViewById(R.id.delete_btn);
        descLabel = rootView.findViewById(R.id.desc_label);
        rootView.addView(exhibitor.previousImage);
        rootView.addView(exhibitor.nextImage);
        rootView.addView(exhibitor.currentImage);
        setListeners();
    }

    /**
     * A null activity matches any bound activity; otherwise the overlay counts as showing only for
     * the exact activity it is bound to.
     */
    public static boolean isShowing(BaseCorpActivity activity) {
        if (instance == null) {
            return false;
        }

        if (activity == null && instance.mactivity != null
                || activity != null && activity == instance.mactivity) {
            return instance.isShown();
        } else {
            return false;
        }
    }

    /**
     * Shown means attached to the content view recorded by the last updateView.
     */
    private boolean isShown() {
        return rootView != null && rootView.getParent() != null && rootView.getParent() == decorView;
    }

    /**
     * Delete step: slides the chosen neighbour (previous when left) to the centre, reaching 0 at v
     * = 1. finish then makes it current, parks the removed view in that neighbour's slot with its
     * vertical offset cleared, and runs the callback, which must fix up pics and the index.
     */
    private Task replaceExhibitor(final boolean left, final Runnable callback) {
        return new Task() {

            @Override
            public void update(ValueAnimator animation, float v) {
                View view = left ? exhibitor.previousImage : exhibitor.nextImage;
                View other = left ? exhibitor.previousImage : exhibitor.nextImage;
                view.setTranslationX(other.getTranslationX() * (1 - v));
            }

            @Override
            public void finish() {
                ImageView newIv;
                if (left) {
                    newIv = exhibitor.previousImage;
                } else {
                    newIv = exhibitor.nextImage;
                }
                if (left) {
                    exhibitor.previousImage = exhibitor.currentImage;
                } else {
                    exhibitor.nextImage = exhibitor.currentImage;
                }
                exhibitor.currentImage.setTranslationX(left ? -Config.ScreenWidth : Config.ScreenWidth);
                exhibitor.currentImage.setTranslationY(0);
                exhibitor.currentImage = newIv;
                if (callback != null) {
                    callback.run();
                }
            }
        };
    }

    @SuppressLint("ClickableViewAccessibility")
    private void setListeners() {
        deleteBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (inAnime || sliding) {
                    return;
                }

                if (!TextUtils.isEmpty(config.getDeleteApi())) {
                    WebViewComponent webViewComponent = null;
                    if(CorpEngine.currentActivity() instanceof  BaseCorpActivity){
                        webViewComponent = CorpBusinessNavigator.getInstance().currentWV();
                    }

                    if(webViewComponent != null) {
                        // Builds a JavaScript call such as onDel(2, "k") from deleteApi, the index
                        // and the key, and runs it in the current web view; nothing is sent when
                        // the foreground activity is not a BaseCorpActivity.
                        webViewComponent.executeJS(config.getDeleteApi() + "(" + currentIndex + ", \"" + config.getKey() + "\")", null);
                    }
                }
                if (picSize <= 1) {
                    exit();
                } else {
                    // The deleted image moves up off screen over 300 ms, then the neighbour slides
                    // in over another 300 ms. When the last picture is deleted the previous one
                    // slides in instead of the next.
                    Task up = new Task() {
                        @Override
                        public void update(ValueAnimator animation, float v) {
                            exhibitor.currentImage.setTranslationY(-Config.ScreenHeight * v);
                        }
                    };
                    Task slide = replaceExhibitor(currentIndex + 1 == picSize, new Runnable() {
                        @Override
                        public void run() {
                            // E.g. 3 pictures with index 2 deleted: size becomes 2, the index
                            // drops to 1, and the recycled previous slot loads index 0. Deleting
                            // index 0 instead leaves the index at 0 (now the old picture 1) and
                            // loads index 1 into next.
                            pics.remove(currentIndex);
                            picSize = pics.size();
                            ImageView target;
                            int target_index;
                            if (currentIndex == picSize) {
                                currentIndex--;
                                target = exhibitor.previousImage;
                                target_index = currentIndex - 1;
                            } else {
                                target = exhibitor.nextImage;
                                target_index = currentIndex + 1;
                            }
                            displayImg(target, target_index, false);
                            updateIndex();
                        }
                    });
                    valueAnimator(300, true, up, slide);
                }
            }
        });

        rootView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // Touches are consumed and ignored during guarded animations, so a drag cannot
                // start mid show, exit or delete.
                if (inAnime) {
                    return true;
                }
                switch (event.getAction()) {
                    case MotionEvent.ACTION_MOVE:
                        return touchMove(event);
                    case MotionEvent.ACTION_DOWN:
                        return touchBegin(event);
                    case MotionEvent.ACTION_UP:
                        return touchEnd(event);
                    case MotionEvent.ACTION_CANCEL:
                        // A cancel ends a slide like a lift but never triggers the exit.
                        if (inEvent && eventType == EventTypeSlide) {
                            endSlide();
                        }
                        inEvent = false;
                        return true;
                    default:
                        return false;
                }
            }
        });
    }

    /**
     * Returns early when already attached and mostly visible. Otherwise it attaches the overlay at
     * alpha 0, places the image over the thumbnail, and fades in while scaling from scaleRect to 1
     * over 500 ms; the loading indicator is hidden when the animation starts.
     */
    private void show() {
        if (isShown() && rootView.getAlpha() > 0.1) {
            return;
        }
        CorpTaskDispatcher.runOnUIThread(new Runnable() {
            @Override
            public void run() {
                updateView();
                initShowOffset();
                Task task = new Task() {
                    @Override
                    public void start() {
                        mactivity.hideLoading();
                    }

                    @Override
                    public void update(ValueAnimator animation, float v) {
                        rootView.setAlpha(v);
                        exhibitor.currentImage.setTranslationX(scaleRect.getLeft() - scaleRect.getLeft() * v);
                        exhibitor.currentImage.setTranslationY(scaleRect.getTop() - scaleRect.getTop() * v);
                        // Interpolates the scale linearly from scaleRect's scale at v = 0 to 1 at
                        // v = 1.
                        exhibitor.currentImage.setScaleX(scaleRect.getWidth() * (1 - v) + v);
                        exhibitor.currentImage.setScaleY(scaleRect.getWidth() * (1 - v) + v);
                    }

                };
                valueAnimator(true, task);
            }
        });
    }

    /**
     * A null config is replaced by a default ExhibitionObject. A visible overlay gets a removal
     * posted before the new config is loaded, and updateView later reattaches it to the new
     * activity's content view. commonInit runs on every call, resetting flags and reloading all
     * three views.
     */
    public static CorpPicExhibitionView showExhibitor(BaseCorpActivity activity, ExhibitionObject config) {
        if (config == null) {
            config = new ExhibitionObject();
        }
        if (instance == null) {
            instance = new CorpPicExhibitionView(activity);
            instance.initView();
        } else {
            instance.mactivity = activity;
        }
        if (instance.isShown()) {
            instance.hide();
        }
        instance.config = config;
        instance.commonInit();
        return instance;
    }

    /**
     * Moves the current view by x and keeps the neighbours exactly one screen width away. When a
     * neighbour comes within 2 * IMG_MARGIN of the centre (e.g. margin 80 on a 1080 px screen:
     * current dragged past +920), the references rotate mid-drag so that neighbour becomes
     * current.
     */
    private void slide(float x) {
        exhibitor.currentImage.setTranslationX(exhibitor.currentImage.getTranslationX() + x);
        exhibitor.previousImage.setTranslationX(exhibitor.currentImage.getTranslationX() - Config.ScreenWidth);
        exhibitor.nextImage.setTranslationX(exhibitor.currentImage.getTranslationX() + Config.ScreenWidth);
        if (!exhibitorUpdating) {
            boolean left = exhibitor.previousImage.getTranslationX() >= -2 * IMG_MARGIN;
            boolean right = exhibitor.nextImage.getTranslationX() <= 2 * IMG_MARGIN;
            if (left || right) {
                exhibitorUpdating = true;
                updateExhibitor(left);
            }
        }
    }

    private boolean touchBegin(MotionEvent event) {
        // A second down during an event in progress is not taken.
        if (inEvent) {
            return false;
        }

        downX = event.getX();
        eventType = EventTypeClick;
        inEvent = true;
        return true;
    }

    private boolean touchEnd(MotionEvent event) {
        if (!inEvent) {
            return false;
        }

        // A down and up with no movement past SLIDE_MIN counts as a tap and closes the gallery.
        switch (eventType) {
            case EventTypeSlide:
                endSlide();
                break;
            case EventTypeClick:
                exit();
                break;
        }

        inEvent = false;
        return true;
    }

    private boolean touchMove(MotionEvent event) {
        if (!inEvent) {
            return false;
        }
        if (eventType == EventTypeSlide) {
            // X is updated before the bounds check, so a reversed drag after a refused one
            // measures from the latest position.
            float deltaX = event.getX() - X;
            X = event.getX();
            // Refuses drags toward a missing picture: leftward at the last index, rightward at
            // index 0.
            if (deltaX < 0 && currentIndex >= picSize - 1 || deltaX > 0 && currentIndex <= 0) {
                return false;
            }

            slide(deltaX);
        } else {
            // The movement before the slide threshold is only measured, never applied, so the
            // image starts moving from the point where the slide began.
            X = event.getX();
            if (Math.abs(X - downX) > SLIDE_MIN) {
                eventType = EventTypeSlide;
                sliding = true;
            }
        }
        return true;
    }

    /**
     * Rotates the three references without touching translations, which callers adjust. removeLeft
     * moves to the previous picture: the old previous becomes current, the old current becomes
     * next, and the old next is recycled as previous and loads currentIndex - 1. The opposite
     * direction mirrors this.
     */
    private void updateExhibitor(boolean removeLeft) {
        currentIndex = currentIndex + (removeLeft ? -1 : 1);
        ImageView target;
        int picIndex;
        if (removeLeft) {
            ImageView iv = exhibitor.previousImage;
            exhibitor.previousImage = exhibitor.nextImage;
            exhibitor.nextImage = exhibitor.currentImage;
            exhibitor.currentImage = iv;

            target = exhibitor.previousImage;
            picIndex = currentIndex - 1;
        } else {
            ImageView iv = exhibitor.nextImage;
            exhibitor.nextImage = exhibitor.previousImage;
            exhibitor.previousImage = exhibitor.currentImage;
            exhibitor.currentImage = iv;

            target = exhibitor.nextImage;
            picIndex = currentIndex + 1;
        }

        displayImg(target, picIndex, false);

        updateIndex();
        exhibitorUpdating = false;
    }

    private void updateIndex() {
        // Label is 1-based, e.g. index 2 of 7 shows "3/7".
        indexLabel.setText((currentIndex + 1) + "/" + picSize);
        descLabel.setText("");
        // A description is shown only for exhibit type 1 and only when the list has an entry at
        // this index; otherwise the label stays empty.
        if(config.getExhibitType() == 1 && config.getDescriptions() != null && currentIndex < config.getDescriptions().size()) {
            String desc = config.getDescriptions().get(currentIndex);
            if(desc != null) {
                descLabel.setText(desc);
            }
        }
    }

    private void updateView() {
        // Alpha is cleared before attaching so the overlay does not flash before the fade-in.
        rootView.setAlpha(0f);
        ViewGroup currentDecor = mactivity.getWindow().getDecorView().findViewById(android.R.id.content);
        // Moves the overlay out of any other parent, such as a previous activity's content view,
        // into the current activity's content view, and records that as decorView.
        if (rootView != null && (rootView.getParent() == null || rootView.getParent() != null && rootView.getParent() != currentDecor)) {
            if (rootView.getParent() != null) {
                ((ViewGroup) (rootView.getParent())).removeView(rootView);
            }
            decorView = currentDecor;
            currentDecor.addView(rootView);
        }
    }

}
