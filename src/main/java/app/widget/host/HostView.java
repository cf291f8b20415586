/*
 * Hosts one app widget and drives the animated views inside it. After an update is applied,
 * initAnimViews walks the view tree and rebuilds two lists: descendants implementing
 * ShortcutCallback, which are called directly, and other descendants that AnimWidgetReflect
 * recognizes, which are driven through reflected methods. setAnimActive, sendAnimMessage,
 * dispatchColorChange and getDeepShortcutData act on these lists, so they reach nothing until
 * initAnimViews has run. A frozen flag drops drawing, layout requests, descendant invalidation and
 * incoming updates, and clearing it invalidates once. After a motion-0 call to setAnimActive, anim
 * views inside each newly attached child are activated.
 */
package app.widget.host;

import android.appwidget.AppWidgetHostView;
import android.appwidget.AppWidgetProviderInfo;
import android.content.Context;
import android.graphics.Canvas;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RemoteViews;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.List;

import core.WidgetManager;
import app.widget.anim.AnimWidgetReflect;
import sdk.log.SdkLog;
import widget.shortcut.ShortcutCallback;

public final class HostView extends AppWidgetHostView {

    /**
     * Descendants recognized by AnimWidgetReflect that don't implement ShortcutCallback; rebuilt
     * by initAnimViews, reached only through reflection, and never sent sendAnimMessage or
     * dispatchColorChange.
     */
    public ArrayList<View> oldAnimViews = new ArrayList<>();
    public ArrayList<ShortcutCallback> animViews = new ArrayList<>();
    public int widgetId;
    /**
     * Set by markAnimPending, which setAnimActive calls for motion 0; once true the hierarchy
     * listener activates every new child, and no method in this class sets it back to false.
     */
    public boolean animPending = false;
    /**
     * While true, draw, requestLayout, onDescendantInvalidated and updateAppWidget return early;
     * change it through setFrozen so that unfreezing redraws.
     */
    public boolean frozen = false;
    /**
     * Becomes true on the first updateAppWidget call whatever its argument, so only a null on that
     * very first call is ignored.
     */
    public boolean initialized = false;

    public HostView(Context context, int widgetId,
                    AppWidgetProviderInfo info) {
        super(context);
        setClipChildren(false);
        setClipToPadding(false);
        // The listener has to be registered before content is added, since it is what activates
        // anim views in children attached while animPending is set.
        setOnHierarchyChangeListener(hierarchyListener);
        this.widgetId = widgetId;
    }


    /**
     * 初始化小部件动画状态
     */
    private void setAnimViewsInit(View view) {
        // Depth-first, children before the view itself: a ShortcutCallback gets event 10 with
        // direction -1 and motion 0, any other recognized view gets activate(view, 0, -1), and a
        // view matching both takes only the first path. Views found here are activated but not
        // added to either list.
        if (view instanceof ViewGroup) {
            int childCount = ((ViewGroup) view).getChildCount();
            for (int i = 0; i < childCount; i++) {
                View child = ((ViewGroup) view).getChildAt(i);
                setAnimViewsInit(child);
            }
        }

        if (view instanceof ShortcutCallback) {
            long time = System.currentTimeMillis();
            Bundle data = new Bundle();
            data.putInt("direction", -1);
            data.putInt("motion", 0);
            // 10: 激活动画
            ((ShortcutCallback) view)
                    .onDeepShortcutEvent(10, data);
        } else if (AnimWidgetReflect.getInstance().isAnimView(view)) {
            long time = System.currentTimeMillis();

            AnimWidgetReflect.getInstance().activate(view, 0, -1);
        }
    }

    public final void initAnimViews() {
        // Both lists are emptied first so views from a replaced layout are no longer driven;
        // collection starts at the host itself.
        animViews.clear();
        oldAnimViews.clear();
        collectAnimViews(this, animViews, oldAnimViews);

        // Each ShortcutCallback gets the widget id through onDeepShortcutRemoved right after
        // collection; reflected views get no such call.
        for (ShortcutCallback animView : animViews) {
            animView.onDeepShortcutRemoved(widgetId);
        }

        SdkLog.debug("VivoAppWidgetHostView", "initAnimViews: " + getAppWidgetInfo()
                + ";widgetId = " + getAppWidgetId()
                + ";anim view size " + animViews.size()
                + ";old anim view size " + oldAnimViews.size());
    }

    public void onAnimStart() {
    }

    public void onAnimStop() {
    }

    public void onAnimRelease() {
    }

    @Override
    public void dispatchDraw(Canvas canvas) {
        super.dispatchDraw(canvas);
    }

    @Override
    public void draw(Canvas canvas) {
        SdkLog.debug("VivoAppWidgetHostView", "frozen draw:  " + frozen);
        if (frozen) {
            return;
        }
        super.draw(canvas);
    }

    public void onAnimPause() {
    }

    public void onAnimResume() {
    }

    public void onAnimReset() {
    }

    public List<String> getDeepShortcutData() {
        List<String> dataSet = new ArrayList<>();
        SdkLog.debug("VivoAppWidgetHostView", "getDeepShortcutData mAnimViews "
                + animViews.size() + ";mOldAnimWidgets " + oldAnimViews.size());
        // ShortcutCallback results come first, then reflected ones, each in collection order; null
        // strings are skipped, and with no answers the result is an empty list, not null.
        if (animViews != null) {
            for (ShortcutCallback animView : animViews) {
                String data = animView.getWidgetDeepShortcutsData();
                if (data != null) {
                    dataSet.add(data);
                }
            }
        }

        if (oldAnimViews != null) {
            for (View animWidget : oldAnimViews) {
                // If the reflected method is missing, each reflected view logs and adds nothing;
                // an exception from one view skips only that view.
                Method method = AnimWidgetReflect.getInstance().getWidgetDeepShortcutsDataMethod;
                String data = null;
                if (method == null) {
                    SdkLog.debug("BBKAnimWidgetBaseReflect", "getWidgetDeepShortcutsData method not found");
                } else {
                    try {
                        data = (String) method.invoke(animWidget);
                    } catch (Exception e) {
                        SdkLog.errorWithThrowable("BBKAnimWidgetBaseReflect",
                                "getWidgetDeepShortcutsData error, " + animWidget, e);
                    }
                }
                if (data != null) {
                    dataSet.add(data);
                }
            }
        }

        return dataSet;
    }

    @Override
    public View getDefaultView() {
        SdkLog.error("VivoAppWidgetHostView", "getDefaultView " + getAppWidgetInfo());
        return super.getDefaultView();
    }

    @Override
    public View getErrorView() {
        SdkLog.error("VivoAppWidgetHostView", "getErrorView " + getAppWidgetInfo());
        return super.getErrorView();
    }

    /**
     * 标记新添加的子视图需要初始化动画
     */
    public void markAnimPending() {
        this.animPending = true;
    }

    @Override
    public void onDescendantInvalidated(View child, View target) {
        if (frozen) {
            return;
        }
        super.onDescendantInvalidated(child, target);
    }

    @Override
    public void requestLayout() {
        // Layout requests made while frozen are dropped, not queued, and setFrozen(false) only
        // invalidates.
        if (frozen) {
            return;
        }

        super.requestLayout();
    }

    @Override
    public void updateAppWidget(RemoteViews remoteViews) {

        Log.d("VivoAppWidgetHostView", "updateAppWidget, remoteViews " + remoteViews
                + ";frozen " + frozen
                + ";init " + initialized);

        // For calls null then A: the null sets initialized and returns, and A is applied; a null
        // arriving later goes on to the framework.
        if (remoteViews == null && !initialized) { // 忽略第一次的空数据
            initialized = true;
            return;
        }
        initialized = true;

        //冻结中忽略
        if (frozen) {
            // An update arriving while frozen is discarded, not kept for after the freeze.
            return;
        }

        try {
            // The update can replace child views, so the lists are rebuilt right after; if the
            // framework throws, initAnimViews is skipped and the old lists stay.
            super.updateAppWidget(remoteViews);
            initAnimViews();
        } catch (Exception ex) {
            SdkLog.error("VivoAppWidgetHostView", "updateAppWidget exception : " + ex);
        }
    }

    public void sendAnimMessage(int msgId, Bundle data) {
        if (animViews != null) {
            for (ShortcutCallback animView : animViews) {
                animView.onDeepShortcutEvent(msgId, data);
            }
        }
    }

    /**
     * Fires for direct children of this host only; setAnimViewsInit then walks the added child's
     * whole subtree.
     */
    public OnHierarchyChangeListener hierarchyListener = new OnHierarchyChangeListener() {

        @Override
        public void onChildViewAdded(View parent, View child) {

            SdkLog.debug("VivoAppWidgetHostView", "onChildViewAdded " + child + "; " + isAnimPending(HostView.this));
            if (isAnimPending(HostView.this)) { // 标记需要执行初始化动画
                initAnimView(HostView.this, child);
            }
        }

        @Override
        public void onChildViewRemoved(View parent, View child) {

        }
    };

    /**
     * Post-order walk including the starting view; each view goes into at most one list, the
     * ShortcutCallback check taking priority.
     */
    public final void collectAnimViews(View parent,
                                       List<ShortcutCallback> mAnimViews,
                                       List<View> mOldAnimWidgets) {
        if (parent instanceof ViewGroup) {
            int childCount = ((ViewGroup) parent).getChildCount();
            for (int i = 0; i < childCount; i++) {
                View child = ((ViewGroup) parent).getChildAt(i);
                collectAnimViews(child, mAnimViews, mOldAnimWidgets);
            }
        }
        if (parent instanceof ShortcutCallback) {
            mAnimViews.add((ShortcutCallback) parent);
        } else if (AnimWidgetReflect.getInstance().isAnimView(parent)) {
            mOldAnimWidgets.add(parent);
        }
    }

    public static void initAnimView(HostView view, View child) {
        view.setAnimViewsInit(child);
    }

    public void dispatchColorChange(String color, Bundle data) {
        SdkLog.debug("VivoAppWidgetHostView", "onWidgetColorChange mAnimViews " + animViews.size());
        if (animViews != null) {
            for (ShortcutCallback animView : animViews) {
                animView.onDeepShortcutsChanged(color, data);
            }
        }
    }

    public void setFrozen(boolean frozen) {
        SdkLog.debug("VivoAppWidgetHostView", "enableFrozen " + frozen
                + ";old frozen state " + this.frozen);
        // Example: while frozen, setFrozen(false) sees a change and invalidates; a second
        // setFrozen(false) skips it. Freezing never invalidates.
        boolean needInvalidate = (frozen != this.frozen);
        this.frozen = frozen;

        if (!this.frozen && needInvalidate) {
            invalidate();
        }
    }

    public static boolean isAnimPending(HostView hostView) {
        return hostView.animPending;
    }

    public boolean isMotionAllowed(boolean active, int motion) {
        // Deactivation is never blocked; among activations only motion 4 is, and only while the
        // keyguard is locked.
        if (!active) {
            return true;
        }

        switch (motion) {
            case 0:
                return true;

            // 窗口恢复
            case 4:
                boolean keyGuardLocked = WidgetManager.getInstance().keyguard.isKeyguardLocked();
                if (keyGuardLocked) {
                    SdkLog.info("VivoAppWidgetHostView", "motion_window_resume, keyGuard locked, disallow");
                    return false;
                }
                break;
        }

        return true;
    }

    public void setAnimActive(boolean active, int motion, int direction) {
        SdkLog.debug("VivoAppWidgetHostView", "setAnimWidgetActive:" + active
                + " ,motion=" + AnimWidgetReflect.getInstance().motionName(motion)
                + " ,direction=" + direction
                + " ,widget is " + getAppWidgetInfo());

        if (!isMotionAllowed(active, motion)) {
            SdkLog.debug("VivoAppWidgetHostView", "disallow");
            return;
        }

        // With both lists empty nothing is sent and animPending is not set, as before
        // initAnimViews has run.
        if (animViews.size() > 0 || oldAnimViews.size() > 0) {

            for (View animView : oldAnimViews) {
                long time = System.currentTimeMillis();
                AnimWidgetReflect animWidgetReflect = AnimWidgetReflect.getInstance();

                if (active) {
                    animWidgetReflect.activate(animView, motion, direction);
                } else {
                    // Deactivation passes only the motion to reflected views; direction is
                    // dropped.
                    Method onInactive = animWidgetReflect.onInactiveMethod;
                    if (onInactive == null) {
                        SdkLog.debug("BBKAnimWidgetBaseReflect", "onInactive method not found");
                    } else {
                        try {
                            onInactive.invoke(animView, motion);
                        } catch (Exception e) {
                            SdkLog.errorWithThrowable("BBKAnimWidgetBaseReflect",
                                    "onInactive error, " + animView, e);
                        }
                    }
                }
            }

            // One Bundle is shared by every ShortcutCallback in the loop, so a receiver that edits
            // it changes what later receivers see.
            Bundle data = new Bundle();
            data.putInt("direction", direction);
            data.putInt("motion", motion);
            for (ShortcutCallback animView : animViews) {
                long time = System.currentTimeMillis();
                // 10: 激活动画, 11: 停止动画
                animView.onDeepShortcutEvent(
                        active ? 10 : 11,
                        data);
            }

            // Motion 0 marks pending on both activation and deactivation.
            if (motion == 0) {
                markAnimPending();
            }

        } else {
            SdkLog.debug("VivoAppWidgetHostView", "setAnimWidgetActive anim size = 0, so return");
        }
    }
}
