/*
 * Slides a menu view vertically in and out using two 400 ms value animators that share one curve,
 * and hides the view when the exit run ends. animateMenu stores the travel distance and builds the
 * animators on first use. It then cancels whichever animator is running and starts the other from
 * that one's current fraction, so reversing mid-flight does not jump. On each frame the fraction
 * is rounded to three decimals and translationY is set to fraction times distance. When either run
 * ends, the hover controller given to setHoverController, if any, is asked to refresh.
 */
package com.torviria.widget.vlinearmenu;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.PropertyValuesHolder;
import android.animation.ValueAnimator;
import android.view.View;
import android.view.animation.PathInterpolator;

import com.torviria.core.utils.VLogUtils;
import com.torviria.core.utils.VStringUtils;
import com.torviria.core.utils.VViewUtils;

/**
 * @className MenuAnimationManager
 * @description 动画管理类
 **/
public class MenuAnimationManager {
    private static final PathInterpolator interpolator = new PathInterpolator(0.28f, 0.4f, 0.2f, 1f);

    private View view;
    private ValueAnimator enterAnimator;
    private ValueAnimator exitAnimator;

    /**
     * Last fraction applied by each animator; -1 lies outside the 0..1 range, so the first frame
     * is never skipped as a repeat.
     */
    private float enterAnimPercent = -1;
    private float exitAnimPercent = -1;

    /**
     * The update listeners read this on every frame, and animateMenu stores it before its early
     * returns, so a new distance applies even to a run already in progress.
     */
    private int viewMoveDistance;

    private MenuHoverController hoverController;

    public MenuAnimationManager(View view) {
        this.view = view;
    }

    private void setupAnimators() {
        // Both animators are built once and reused; animateMenu only replaces their value range.
        if (enterAnimator != null && exitAnimator != null) return;
        enterAnimator = new ValueAnimator();
        enterAnimator.setDuration(400);
        enterAnimator.setInterpolator(interpolator);
        enterAnimator.addListener(new AnimatorListenerAdapter(){
            @Override
            public void onAnimationStart(Animator animation) {
                VLogUtils.w("VLinearMenuViewAnimationMananger", "onAnimationStart: enterAnimPercent");
                // Made visible at start because a finished or cancelled exit run leaves the view
                // GONE.
                VViewUtils.setVisibility(view, View.VISIBLE);
            }

            @Override
            public void onAnimationEnd(Animator animation) {
                super.onAnimationEnd(animation);
                if (hoverController != null) {
                    hoverController.scheduleUpdate();
                }
            }
        });
        enterAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                float percent = (float) animation.getAnimatedValue();
                if(Float.isNaN(percent)){
                    return;
                }
                // Rounding to three decimals (0.4567 becomes 0.457) lets the equality check below
                // drop frames whose rounded fraction has not changed; with a distance of 200 this
                // fraction gives a translation of 91.4.
                percent = VStringUtils.parseFloat(VStringUtils.format("%.3f", percent));
                if (enterAnimPercent == percent) {
                    return;
                }
                enterAnimPercent = percent;
                float v = enterAnimPercent * viewMoveDistance;
                VLogUtils.w("VLinearMenuViewAnimationMananger", "onAnimationUpdate: enterAnimPercent  = " + enterAnimPercent
                        + ";distance = " + v + ";mViewMoveDistance = " + viewMoveDistance);
                view.setTranslationY(v);
            }
        });

        exitAnimator = new ValueAnimator();
        exitAnimator.setDuration(400);
        exitAnimator.setInterpolator(interpolator);
        exitAnimator.addListener(new AnimatorListenerAdapter(){
            @Override
            public void onAnimationStart(Animator animation) {
                VLogUtils.i("VLinearMenuViewAnimationMananger", "onAnimationStart: exitAnimPercent");
            }

            @Override
            public void onAnimationEnd(Animator animation) {
                // This also runs when animateMenu cancels the exit run to start the enter run; the
                // enter start listener fires afterwards, so the view ends up VISIBLE.
                VViewUtils.setVisibility(view, View.GONE);
                if (hoverController != null) {
                    hoverController.scheduleUpdate();
                }
            }
        });
        exitAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                float percent = (float) animation.getAnimatedValue();
                if(Float.isNaN(percent)){
                    return;
                }
                percent = VStringUtils.parseFloat(VStringUtils.format("%.3f", percent));
                if (exitAnimPercent == percent) {
                    return;
                }
                exitAnimPercent = percent;
                float v = exitAnimPercent * viewMoveDistance;
                VLogUtils.i("VLinearMenuViewAnimationMananger", "onAnimationUpdate: exitAnimPercent  = " + exitAnimPercent
                        + ";distance = " + v + ";mViewMoveDistance = " + viewMoveDistance);
                view.setTranslationY(v);
            }
        });
    }

    /**
     * 执行菜单显示/隐藏动画
     *
     * @param isEnabled       true-显示动画；false-隐藏动画
     * @param viewMoveDistance 整体想要移动的距离
     */
    public void animateMenu(boolean isEnabled, int viewMoveDistance) {
        this.viewMoveDistance = viewMoveDistance;
        setupAnimators();
        if (isEnabled) {
            // A repeated request for the direction already running is ignored, and the current run
            // continues untouched.
            if (enterAnimator.isRunning()) return;
            float startAlpha = 1.0f;
            if(exitAnimator.isRunning()){
                // The holder named alpha carries the slide fraction, not opacity. Starting from
                // the exit run's current value, e.g. 0.6, makes the enter run go from 0.6 to 0
                // instead of snapping back to 1.
                startAlpha = VStringUtils.safeUnboxFloat(exitAnimator.getAnimatedValue("alpha"), 1.0f);
            }
            // Cancel must come before start: cancel fires the exit end listener, which sets GONE,
            // and the enter start listener then restores VISIBLE.
            exitAnimator.cancel();
            enterAnimator.setValues(PropertyValuesHolder.ofFloat("alpha", startAlpha, 0));
            enterAnimator.start();
        } else {
            if (exitAnimator.isRunning()) return;
            float startAlpha = 0.0f;
            if(enterAnimator.isRunning()){
                startAlpha = VStringUtils.safeUnboxFloat(enterAnimator.getAnimatedValue("alpha"), 0.0f);
            }
            enterAnimator.cancel();
            // Exit travels from the current fraction to 1, which is the full viewMoveDistance
            // offset, and its end listener then hides the view.
            exitAnimator.setValues(PropertyValuesHolder.ofFloat("alpha", startAlpha, 1.0f));
            exitAnimator.start();
        }
    }

    public void setHoverController(MenuHoverController hoverController) {
        this.hoverController = hoverController;
    }
}
