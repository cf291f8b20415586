/*
 * Registers the menu's visible items as hover targets with an external hover manager object, which
 * it drives only through reflection by method name. The manager is either passed in through
 * setHoverManager or fetched by bindHoverManager from a tag on the activity's decor view.
 * scheduleUpdate posts through the recycler view and then queues a delayed main-thread message.
 * The handler for that message clears the old targets and adds one padded target per recycler
 * child. attachRecyclerView must run first, because scheduleUpdate does nothing without a recycler
 * view and containerView is the parent used to clear targets.
 */
package com.torviria.widget.vlinearmenu;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;

import androidx.recyclerview.widget.RecyclerView;

import com.torviria.core.utils.VReflectionUtils;
import com.torviria.core.utils.VResUtils;
import com.torviria.core.utils.VViewUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * @className MenuHoverController
 * @description 悬浮效果控制类
 **/
public class MenuHoverController {
    private VLinearMenuView menuView;
    private RecyclerView recyclerView;
    private Object hoverManager;
    private ViewGroup rootView;
    private ViewGroup containerView;
    private boolean hoverEnabled = true;
    /**
     * Static, so the resolved id is shared by all instances; while it is 0 the lookup by name is
     * repeated.
     */
    private static int shadowColorId = 0;
    private Handler handler = new Handler(Looper.getMainLooper()){
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch(msg.what) {
                case 255 : // 更新悬浮效果
                    // Old targets are cleared before any check, so an update that arrives while
                    // hover is not allowed still removes stale targets.
                    clearTargets();
                    if (hoverManager == null) return;
                    if (!canShowHover()) {
                        return;
                    }
                    List<View> targets = new ArrayList<>();
                    List<Integer> widths = new ArrayList<>();
                    List<Integer> heights = new ArrayList<>();
                    Object scene = buildScene(targets, widths, heights);
                    Class<?> sceneCls;
                    // If the Scene class cannot be loaded, the update stops after clearing and
                    // leaves no targets.
                    if ((sceneCls = loadClass("com.vivo.widget.hover.base.Scene")) == null) return;
                    // targets, widths and heights are parallel lists filled by collectTarget, so
                    // each index in the three lists belongs to the same item.
                    VReflectionUtils.invokeMethod(hoverManager, "addHoverTargets",
                            new Class<?>[]{List.class, View.class, sceneCls, List.class, List.class, int.class},
                            new Object[]{targets, containerView, scene, widths, heights, 8});
                    VReflectionUtils.invokeMethod(hoverManager, "updateAllTargetsPosition",
                            new Class<?>[]{}, new Object[]{});
                    break;
            }
        }
    };
    private static void collectTarget(List<View> targetViews, List<Integer> hoverWidths, List<Integer> hoverHeights, View target, View hoverContainer) {
        // A null anchor is skipped before anything is added, which keeps the three lists aligned.
        if (target == null) return;
        targetViews.add(target);
        // Pads the measured size, converted to dp, by 11 dp per side horizontally and 5 dp per
        // side vertically, then caps it at the container's size: a 100 by 30 dp anchor in a 110 by
        // 48 dp item gives 110 by 40.
        int w = VResUtils.px2Dp(target.getMeasuredWidth()) + 11 + 11;
        int h = VResUtils.px2Dp(target.getMeasuredHeight()) + 5 + 5;
        int containerW = VResUtils.px2Dp(hoverContainer.getMeasuredWidth());
        int containerH = VResUtils.px2Dp(hoverContainer.getMeasuredHeight());
        w = Math.min(w, containerW);
        h = Math.min(h, containerH);
        hoverWidths.add(w);
        hoverHeights.add(h);
    }

    private boolean canShowHover() {
        // True only when the responsive state exists, its deviceType is 2 and hover has not been
        // disabled.
        return !(menuView.getResponsiveState() == null || menuView.getResponsiveState().deviceType != 2) && hoverEnabled;
    }

    private Class<?> loadClass(String className) {
        Class<?> result = null;
        try {
            result = Class.forName(className);
        } catch (Exception e) {
            // ignore
        }
        return result;
    }

    private Object buildScene(List<View> targetViews, List<Integer> hoverWidths, List<Integer> hoverHeights) {
        // Only children currently attached to the recycler view are collected, so items that are
        // not laid out get no target until a later update.
        for (int i = 0; i < recyclerView.getChildCount(); i++) {
            View childView = recyclerView.getChildAt(i);
            View childViewContainer = childView.findViewById(R.id.item_root);
            View target = childView.findViewById(R.id.item_anchorview);
            collectTarget(targetViews, hoverWidths, hoverHeights, target, childViewContainer);
        }
        return VReflectionUtils.newInstance("com.vivo.widget.hover.scene.SingleScene", new Class<?>[]{}, new Object[]{});
    }

    private void postMessage(Message msg, boolean dropOldDelay, long delayTime) {
        if (msg == null) return;
        if (dropOldDelay) {
            // Removing pending messages with the same what merges a burst of scheduleUpdate calls
            // into one update, 300 ms after the last call.
            handler.removeMessages(msg.what);
        }
        handler.sendMessageDelayed(msg, delayTime);
    }

    public MenuHoverController(VLinearMenuView menu) {
        this.menuView = menu;
    }

    public void bindHoverManager() {
        // A manager that is already bound is kept; setHoverManager is the way to replace it.
        if (hoverManager != null) return;
        if (!canShowHover()) return;
        Context context = menuView.getContext();
        Activity activity = VViewUtils.getActivityFromContext(context);
        if (activity == null) return;
        Window window = activity.getWindow();
        if (window == null) return;
        View decorView = window.getDecorView();
        if (shadowColorId == 0) {
            shadowColorId = VResUtils.getIdentifier(context,
                    "vigour_shadow_light_background", "color", context.getPackageName());
        }
        // The manager is whatever object the decor view holds under the tag key resolved from the
        // color resource name.
        hoverManager = VViewUtils.getTag(decorView, shadowColorId);
    }

    public void clearTargets() {
        if (hoverManager == null) return;
        VReflectionUtils.invokeMethod(hoverManager, "clearTargetsByParent",
                new Class<?>[]{View.class}, new Object[]{containerView});
    }

    public void setHoverManager(Object manager) {
        // Targets are cleared on the old manager before the swap, because clearTargets always uses
        // the current manager.
        clearTargets();
        hoverManager = manager;
        scheduleUpdate();
    }

    public void setHoverEnabled(boolean enabled) {
        if (hoverEnabled == enabled) return;
        hoverEnabled = enabled;
        if (!hoverEnabled) {
            clearTargets();
        } else {
            // Re-enabling tries to bind again, since bindHoverManager returns early while hover is
            // disabled.
            bindHoverManager();
            scheduleUpdate();
        }
    }

    public void attachRecyclerView(RecyclerView recyclerView) {
        this.recyclerView = recyclerView;
        rootView = (ViewGroup) menuView.getRootView();
        // The menu itself is the parent passed to clearTargetsByParent and addHoverTargets.
        containerView = (ViewGroup) menuView;
    }

    public void scheduleUpdate() {
        if (recyclerView == null) return;
        recyclerView.post(new Runnable() {
            @Override
            public void run() {
                // Runs on the main thread through the recycler view's queue, and then waits a
                // further 300 ms through the delayed message.
                postMessage(handler.obtainMessage(255), true, 300);
            }
        });
    }
}
