/*
 * Records taps on an Activity's window and reports each one as an "ubt.action" event carrying an
 * XPath-like path to the tapped view. The after hook receives the Activity and a MotionEvent. It
 * keeps the down position, and on up it treats a move of under 5 px on both axes as a tap, limited
 * to one every 5 ms. On the calling thread, getClickXPath walks the view tree for views under the
 * touch point and builds a string of class names, child indices, custom labels, titles and dip
 * coordinates. That string travels in a TrackerModle to a TrackerTask, whose doInBackground adds
 * the current page and a source hint and sends the event. The touch fields and latestTS are
 * per-instance state shared between successive after calls.
 */
package com.ctrip.ubt.mobile;

import android.app.Activity;
import android.os.AsyncTask;
import android.text.TextUtils;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.ctrip.fx.ubt.missile.client.MethodWrapper;
import com.ctrip.ubt.mobile.common.DispatcherContext;
import com.ctrip.ubt.mobile.common.IRecordCaseListener;
import com.ctrip.ubt.mobile.util.LogCatUtil;
import com.ctrip.ubt.mobile.util.PxDipUtil;
import com.ctrip.ubt.mobile.util.SystemUtil;
import com.ctrip.ubt.mobile.util.TaskUtils;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Stack;

/**
 * Only after does work; before just logs and returns null.
 */
public class UBTUserActionTracker implements MethodWrapper {

    /**
     * Every path begins with this prefix, and a path equal to the bare prefix is never sent by
     * doInBackground.
     */
    public static final String userActionPrefixPath = "//CTRIP_ANDROID_VIEW/PhoneWindow";
    private static final String tag = "UBTUserActionTracker";
    //UBT日志中自定义标签的长度不能超过60
    private static final int tagKeyValueLength = 60;
    /**
     * Raw screen coordinates of the last ACTION_DOWN, kept until the following ACTION_UP compares
     * against them.
     */
    private float startTouchX = 0f;
    private float startTouchY = 0f;
    private float touchX = 0f;
    private float touchY = 0f;
    /**
     * Millisecond time of the last reported tap; starting at 0 lets the first tap pass the 5 ms
     * gap check.
     */
    private long latestTS = 0l;

    @Override
    public void after(Map<String, Object> locals, Object wrappedObject, Object result, Object... others) {

        try {
            // wrappedObject must be an Activity; any other type throws ClassCastException, which
            // the catch below logs.
            Activity targetActivity = (Activity) wrappedObject;
            WeakReference<Activity> wrappedActivity = new WeakReference<>((Activity) wrappedObject);
            if (targetActivity == null || wrappedActivity.get() == null) {
                LogCatUtil.d(tag, "Activity is null, so break.");
                return;
            }

            // others[0] must be the touch MotionEvent; obtain makes a copy, so reads do not depend
            // on the caller reusing the original.
            MotionEvent passedEvent = MotionEvent.obtain((MotionEvent) others[0]);

            switch (passedEvent.getActionMasked()) {
                case MotionEvent.ACTION_DOWN:
                    startTouchX = passedEvent.getRawX();
                    startTouchY = passedEvent.getRawY();
                    break;
                case MotionEvent.ACTION_MOVE:
                    break;
                case MotionEvent.ACTION_UP:
                    touchX = passedEvent.getRawX();
                    touchY = passedEvent.getRawY();
                    // Counts as a tap when the finger moved less than 5 px along both axes
                    // between down and up.
                    if (Math.abs(touchX - startTouchX) < 5f && Math.abs(touchY - startTouchY) < 5f) {
                        // Drops taps closer than 5 ms apart, e.g. latestTS 1000 and now 1003 gives
                        // 3 < 5, so nothing is tracked.
                        if (System.currentTimeMillis() - latestTS >= 5l) {
                            //采集userAction
                            ubtUserActionTracker(targetActivity.getWindow().getDecorView(), passedEvent);
                            // The time is taken after tracking finishes, so the gap counts from
                            // the end of the previous capture.
                            latestTS = System.currentTimeMillis();
                        }
                    }
                    break;
            }
        } catch (Throwable e) {
            LogCatUtil.e(tag, e.getLocalizedMessage(), e);
        }
    }

    @Override
    public Map<String, Object> before(Object wrappedObject, Object... others) {
        LogCatUtil.i(tag, "invoke before method.");
        return null;
    }

    public void ubtUserActionTracker(View rootView, MotionEvent event) {
        try {
            TrackerTask task = new TrackerTask();
            TrackerModle modle = new TrackerModle(rootView, event);
            // When the switch is off, clickXPath stays null and doInBackground sends nothing. The
            // path is built here rather than in the task because it reads live view positions.
            if (DispatcherContext.getInstance().switchActionTrack()) {
                modle.clickXPath = task.getClickXPath(rootView, event);
            }
            // The model, carrying the computed path, goes to the task through TaskUtils.
            TaskUtils.executeAsyncTask(task, modle);
        } catch (Throwable e) {
            LogCatUtil.e(tag, SystemUtil.getStackTrace(e));
        }
    }

    /**
     * Carries the view, event and path into TrackerTask; the outer class sets clickXPath directly,
     * since nested private fields are visible within the enclosing class.
     */
    public static class TrackerModle {
        private View view;
        private MotionEvent event;
        private String clickXPath;

        private TrackerModle(View view, MotionEvent event) {
            this.view = view;
            this.event = event;
        }

        public MotionEvent getMotionEvent() {
            return event;
        }

        public View getView() {
            return view;
        }
    }

    public static class TrackerTask extends AsyncTask<TrackerModle, Void, Boolean> {

        private TrackerTask() {
        }

        @Override
        public Boolean doInBackground(TrackerModle... models) {
            try {
                // The switch is checked again here, so turning it off between capture and send
                // drops the event.
                if (models.length >= 1 && models[0].clickXPath != null && DispatcherContext.getInstance().switchActionTrack()) {
                    String clickXPath = models[0].clickXPath;
                    Map<String, Object> additionInfo = new HashMap<>(4);
                    // getClickXPath returns just the prefix when it appended nothing, for example
                    // for a non-up event or an early exception; such paths are skipped.
                    if (!TextUtils.equals(userActionPrefixPath, clickXPath)) {
                        additionInfo.put("path", clickXPath);
                        additionInfo.put("page", getPage());
                        // The source hint comes from substrings of the path; a path with neither
                        // marker gets no log_from key.
                        if (clickXPath.contains("/ReactRootView")) {
                            additionInfo.put("log_from", "crn");
                        } else if (clickXPath.contains("/H5WebView")) {
                            additionInfo.put("log_from", "hybrid");
                        }
                        LogCatUtil.d(tag, additionInfo.toString());
                        UBTMobileAgent.getInstance().sendEvent("ubt.action", "", "auto", additionInfo);
                    }
                }
                // TRUE even when nothing was sent; FALSE only when an exception was caught.
                return Boolean.TRUE;
            } catch (Exception e) {
                LogCatUtil.e(tag, e.getMessage(), e);
                return Boolean.FALSE;
            }

        }

        /**
         * Breadth-first search: remove(0) takes views in FIFO order. It returns the parent of the
         * first view whose id is android.R.id.content, e.g. decor → LinearLayout →
         * FrameLayout(content) yields the LinearLayout, or null if none exists.
         */
        private View filterUnuseView(View rootView) {
            List<View> searchList = new ArrayList<View>();
            searchList.add(rootView);
            while (!searchList.isEmpty()) {
                View pushView = searchList.remove(0);
                if (pushView instanceof ViewGroup) {
                    ViewGroup vg = (ViewGroup) pushView;
                    int count = vg.getChildCount();
                    for (int i = 0; i < count; i++) {
                        View view = vg.getChildAt(i);
                        if (view.getId() == android.R.id.content) {
                            return (View) view.getParent();
                        }
                        searchList.add(view);
                    }
                }
            }
            return null;
        }

        /**
         * The tag key depends on whether the class name starts with com.facebook.react; a key of 0
         * means no key is configured. Labels over 60 characters keep their first 60, e.g. 75
         * characters become 60. It returns "" when no label is set.
         */
        private String getClickViewCustomTag(View view) {
            String customTagValue = "";
            if (view != null) {
                int customTagKey = 0;
                if (view.getClass().getName().startsWith("com.facebook.react")) {
                    customTagKey = UBTInitiator.getInstance().getUBTActionTagKeyIdRN();
                    if (customTagKey != 0 && view.getTag(customTagKey) != null) {
                        customTagValue = String.valueOf(view.getTag(customTagKey));
                        if (customTagValue.length() > 0 && customTagValue.length() > tagKeyValueLength) {//UBT日志中自定义标签的长度不能超过60
                            customTagValue = customTagValue.substring(0, tagKeyValueLength);
                        }
                    }
                } else {
                    customTagKey = UBTInitiator.getInstance().getUBTActionTagKeyId();
                    if (customTagKey != 0 && view.getTag(customTagKey) != null) {
                        customTagValue = String.valueOf(view.getTag(customTagKey));
                        if (customTagValue.length() > 0 && customTagValue.length() > tagKeyValueLength) {//UBT日志中自定义标签的长度不能超过60
                            customTagValue = customTagValue.substring(0, tagKeyValueLength);
                        }
                    }
                }

                if (!TextUtils.isEmpty(customTagValue)) {
                    return String.format("[@customLabel=\"%s\"]", customTagValue);
                }
            }
            return "";
        }

        /**
         * The result always starts with the prefix. Each view segment and the coordinates are
         * appended only for ACTION_UP and only if the search finds a stack; any throwable keeps
         * whatever was appended so far.
         */
        private String getClickXPath(View rootView, MotionEvent event) {
            StringBuilder clickPath = new StringBuilder();
            clickPath.append(userActionPrefixPath);

            try {
                View v;
                Stack<ViewInfo> viewPathStack;
                int[] location = new int[2];

                if (event.getAction() == MotionEvent.ACTION_UP) {
                    int ontouchX = (int) event.getRawX();
                    int ontouchY = (int) event.getRawY();

                    // Falls back to the root when no content view is found, and then no /DecorView
                    // segment is added.
                    View contentView = filterUnuseView(rootView);
                    if (contentView == null) {
                        LogCatUtil.e(tag, "Can't find the content view, so using decorView instead!");
                        contentView = rootView;
                    }
                    if (contentView != rootView) {
                        clickPath.append("/DecorView");
                    }

                    // The search starts with index 0, so the starting view's segment never carries
                    // an index.
                    viewPathStack = searchClickView(contentView, event, new Stack<ViewInfo>(), 0);
                    if (viewPathStack != null) {
                        // The top of the stack is the deepest view kept, and it is the one the
                        // coordinates are measured against.
                        v = viewPathStack.peek().view;
                        clickPath.append(stackViewInfoToString(viewPathStack));

                        if (v != null) {
                            v.getLocationOnScreen(location);
                            // x and y are raw screen positions; rx and ry are offsets from the
                            // view's top-left corner. All four are converted to dip.
                            clickPath.append(String.format("[@x=%d][@y=%d][@rx=%d][@ry=%d]",
                                    PxDipUtil.formatPxToDip(ontouchX),
                                    PxDipUtil.formatPxToDip(ontouchY),
                                    PxDipUtil.formatPxToDip(ontouchX - location[0]),
                                    PxDipUtil.formatPxToDip(ontouchY - location[1])));

                            // A registered listener also receives the clicked view and the
                            // finished path.
                            IRecordCaseListener listener = RecordCaseManager.getInstance().getRecordCaseListener();
                            if (listener != null) {
                                listener.startNativeRecord(v, clickPath.toString());
                            }
                        }
                    }
                }
            } catch (Throwable e) {
                LogCatUtil.e(tag, e.getMessage());
            }

            return clickPath.toString();
        }

        private String getPage() {
            String pageId = "";
            Map<String, String> map = UBTMobileAgent.getInstance().getCurrentPage();
            if (map != null) {
                pageId = map.get("page");
            }
            return pageId;
        }

        /**
         * The test includes the edges: with left 100 and width 50, x from 100 to 150 inclusive
         * counts as inside. INVISIBLE and GONE views never match.
         */
        private boolean isInView(final View view, MotionEvent event) {
            if (view == null || view.getVisibility() == View.INVISIBLE || view.getVisibility() == View.GONE) {
                return false;
            }

            try {
                float x = event.getRawX();
                float y = event.getRawY();
                int location[] = new int[2];
                view.getLocationOnScreen(location);
                int left = location[0];
                int top = location[1];
                int right = left + view.getWidth();
                int bottom = top + view.getHeight();

                if (x < left || x > right) {
                    return false;
                }
                if (y < top || y > bottom) {
                    return false;
                }
            } catch (Throwable e) {
                LogCatUtil.e(tag, e.getMessage());
                return false;
            }
            return true;
        }

        /**
         * Depth-first over one shared stack, trying children from the highest index down. Each
         * view inside the touch bounds is pushed. Child indices are 1-based and used only when the
         * parent has more than one child; otherwise 0 leaves the index out of the path. A
         * non-ViewGroup view is pushed but returns null, so the loop goes on to earlier siblings.
         */
        private Stack<ViewInfo> searchClickView(View view, MotionEvent event, Stack<ViewInfo> viewInfoStack, int viewIndex) {
            if (view == null) {
                return null;
            }
            if (!isInView(view, event)) {
                return null;
            }

            viewInfoStack.push(new ViewInfo(view, viewIndex));

            if (view instanceof ViewGroup) {
                ViewGroup vg = (ViewGroup) view;
                int count = vg.getChildCount();
                for (int i = (count - 1); i >= 0; i--) {
                    View childView = vg.getChildAt(i);
                    int childViewIndex = 0;
                    if (count > 1) {
                        childViewIndex = vg.indexOfChild(childView) + 1;
                    }
                    Stack<ViewInfo> pathAndView = searchClickView(childView, event, viewInfoStack, childViewIndex);
                    // After a child call, the current top decides: a view with a listener, a
                    // clickable view or a TextView ends the search with the stack as is.
                    if (pathAndView != null) {
                        ViewInfo topViewInfo = pathAndView.peek();
                        if (topViewInfo != null) {
                            if (topViewInfo.view.hasOnClickListeners() || topViewInfo.view
                                    .isClickable()
                                    || topViewInfo.view instanceof TextView) {
                                return viewInfoStack;
                            } else if (!topViewInfo.view.getClass().getName().startsWith
                                    ("com.facebook.react")) {
                                // A non-clickable top is removed unless its class is from
                                // com.facebook.react; React views stay in the path.
                                viewInfoStack.pop();
                            }
                        }
                    }
                }
                // A ViewGroup inside the bounds returns the stack even when no child matched, so
                // the group itself can end up on top.
                return viewInfoStack;
            }
            return null;
        }

        /**
         * Builds the path in place in parentPath. Every view inside the bounds returns non-null,
         * so the first in-bounds child found from the last index wins. That means every appended
         * segment belongs to the returned path.
         */
        private ViewInfoPath searchClickViewAndPath(View view, MotionEvent event,
                                                    StringBuilder parentPath,
                                                    String curentPathItem) {
            if (view == null) {
                return null;
            }

            try {
                if (!isInView(view, event)) {
                    return null;
                }

                parentPath.append("/");
                parentPath.append(curentPathItem);

                int customTagId = UBTInitiator.getInstance().getUBTActionTagKeyId();
                if (customTagId != 0 && view.getTag(customTagId) != null) {
                    String customTagValue = String.valueOf(view.getTag(customTagId));
                    if (customTagValue.length() > 0) {
                        if (customTagValue.length() > tagKeyValueLength) {//UBT日志中自定义标签的长度不能超过60
                            customTagValue = customTagValue.substring(0, tagKeyValueLength);
                        }
                        parentPath.append(String.format("[@customLabel=\"%s\"]", customTagValue));
                    }
                }

                if (view instanceof ViewGroup) {
                    ViewGroup vg = (ViewGroup) view;
                    int count = vg.getChildCount();
                    for (int i = (count - 1); i >= 0; i--) {
                        View childView = vg.getChildAt(i);
                        String childViewClassName = childView.getClass().getSimpleName();
                        if (count > 1) {
                            // The index here is the loop position plus one, and only when there
                            // are several children.
                            childViewClassName = childViewClassName + "[" + (i + 1) + "]";
                        }
                        ViewInfoPath pathAndView = searchClickViewAndPath(childView, event, parentPath, childViewClassName);
                        if (pathAndView != null) {
                            return pathAndView;
                        }
                    }
                    // No child contains the point, so this group is the deepest hit.
                    return new ViewInfoPath(view, parentPath);
                }
                return new ViewInfoPath(view, parentPath);
            } catch (Throwable e) {
                LogCatUtil.e(tag, e.getMessage());
                return null;
            }
        }

        private String stackViewInfoToString(Stack<ViewInfo> viewInfos) {
            StringBuilder clickPath = new StringBuilder();
            if (viewInfos != null) {
                Iterator<ViewInfo> iterator = viewInfos.iterator();
                while (iterator.hasNext()) {
                    ViewInfo viewInfo = iterator.next();
                    clickPath.append("/");
                    clickPath.append(viewInfo.view.getClass().getSimpleName());
                    if (viewInfo.viewIndex != 0) {
                        clickPath.append(String.format("[%d]", viewInfo.viewIndex));
                    }
                    String viewCustomTag = getClickViewCustomTag(viewInfo.view);
                    if (!TextUtils.isEmpty(viewCustomTag)) {
                        clickPath.append(viewCustomTag);
                    }
                    clickPath.append(getViewTitle(viewInfo.view));
                }
            }
            return clickPath.toString();
        }

        /**
         * An EditText contributes its hint, and other TextViews, including Buttons, their text. An
         * empty value adds nothing. Outside the PRD environment the wrapped string is cut to 500
         * characters.
         */
        public String getViewTitle(View v) {
            String value = "";
            CharSequence charSequence;
            if (v instanceof EditText) {
                charSequence = ((EditText) v).getHint();
                value = charSequence == null ? "" : String.valueOf(charSequence);
            } else if (v instanceof TextView || v instanceof Button) {
                charSequence = ((TextView) v).getText();
                value = String.valueOf(charSequence);
            }
            //title为空时不拼接title
            if (!TextUtils.isEmpty(value)) {
                value = String.format("[@title=\"%s\"]", value);
            }
            if (Environment.PRD != UBTMobileAgent.getInstance().getCurrentEnv()) {
                if (value.length() > 500) {
                    value = value.substring(0, 500);
                }
            }
            return value;
        }
    }

    /**
     * viewIndex 0 means the index is left out of the path segment.
     */
    public static class ViewInfo {// 将view的索引信息传递过去
        private View view;
        private int viewIndex;

        public ViewInfo(View v, int index) {
            view = v;
            viewIndex = index;
        }
    }

    /**
     * Holds the found view together with the same StringBuilder the search appended to, not a copy
     * of it.
     */
    public static class ViewInfoPath {
        private View view;
        private StringBuilder viewPath;

        public ViewInfoPath(View v, StringBuilder path) {
            view = v;
            viewPath = path;
        }

        public ViewInfoPath() {
        }
    }
}
