// Stand-in for the vendor hover library's com.vivo.widget.hover.HoverEffect (device framework widget
// library, not on Maven Central): keeps the views that show a highlight box under a mouse or stylus
// pointer, with the box size (dp), corner radius (dp), scene and on-screen position of each.
package com.vivo.widget.hover;

import android.graphics.Rect;
import android.view.View;
import android.view.ViewParent;

import com.vivo.widget.hover.base.Scene;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class HoverEffect {

    /** One registered view and its highlight box. */
    public static class Target {
        public final View view;
        public final Scene scene;
        public final int widthDp;
        public final int heightDp;
        public final int radiusDp;
        /** The view's bounds on screen, as of the last updateTargetsPosition. */
        public final Rect position = new Rect();

        Target(View view, Scene scene, int widthDp, int heightDp, int radiusDp) {
            this.view = view;
            this.scene = scene;
            this.widthDp = widthDp;
            this.heightDp = heightDp;
            this.radiusDp = radiusDp;
        }
    }

    private final List<Target> mTargets = new ArrayList<>();

    /** Registers view as a target; an earlier registration of the same view is replaced. */
    public void addHoverTarget(View view, Scene scene, int widthDp, int heightDp, int radiusDp) {
        removeTarget(view);
        mTargets.add(new Target(view, scene, widthDp, heightDp, radiusDp));
    }

    /** Removes every target that is parent or lies inside it. */
    public void clearTargetsByParent(View parent) {
        Iterator<Target> it = mTargets.iterator();
        while (it.hasNext()) {
            if (isInside(it.next().view, parent)) {
                it.remove();
            }
        }
    }

    /** Reads the screen position of every target that is parent or lies inside it. */
    public void updateTargetsPosition(View parent) {
        int[] location = new int[2];
        for (Target target : mTargets) {
            if (isInside(target.view, parent)) {
                target.view.getLocationOnScreen(location);
                target.position.set(location[0], location[1],
                        location[0] + target.view.getWidth(), location[1] + target.view.getHeight());
            }
        }
    }

    private void removeTarget(View view) {
        Iterator<Target> it = mTargets.iterator();
        while (it.hasNext()) {
            if (it.next().view == view) {
                it.remove();
            }
        }
    }

    private static boolean isInside(View view, View parent) {
        if (view == parent) {
            return true;
        }
        ViewParent p = view.getParent();
        while (p != null) {
            if (p == parent) {
                return true;
            }
            p = p.getParent();
        }
        return false;
    }
}
