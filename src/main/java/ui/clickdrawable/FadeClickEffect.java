/*
 * Paints the press effect as a rectangle over the owner's bounds with an animated alpha. Fade-in
 * runs from 0 to the owner's pressAlpha in 60 ms, and fade-out runs back to 0 in 300 ms. Animators
 * write the alpha through opacityProperty, which invalidates the owner on each step. Only the
 * fade-out carries endListener, so the effect is marked finished once it has fully faded out.
 */
package ui.clickdrawable;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ObjectAnimator;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.view.animation.AnimationUtils;
import android.view.animation.PathInterpolator;

import java.util.ArrayList;

/**
 * 通过透明度渐变绘制的点击效果
 */
public class FadeClickEffect extends ClickEffect {

    private static final PathInterpolator fadeInInterpolator = new PathInterpolator(0.33f, 0f, 0.67f, 1f);
    private static final PathInterpolator fadeOutInterpolator = new PathInterpolator(0.33f, 0f, 0.67f, 1f);
    private ArrayList<Animator> animators = new ArrayList<>();
    /**
     * ObjectAnimator sets alpha through this property, and each new value triggers a redraw of the
     * owner.
     */
    private static final IntProperty2<FadeClickEffect> opacityProperty
            = new IntProperty2<FadeClickEffect>("opacity") {
        @Override
        public Integer get(FadeClickEffect object) {
            return object.alpha;
        }

        @Override
        public void setIntValue(FadeClickEffect object, int value) {
            object.alpha = value;
            object.invalidateOwner2();
        }
    };


    private void invalidateOwner2() {
        invalidateOwner();
    }

    private int alpha = 0;

    private void drawFill(Canvas canvas, Paint paint) {
        paint.setAlpha(alpha);
        canvas.drawRect(owner.getBounds(), paint);
    }


    private void invalidateOnFinish() {
        invalidateOwner();
    }

    /**
     * Marking the effect finished lets ClickDrawable's compaction drop it from the pool.
     */
    private final AnimatorListenerAdapter endListener = new AnimatorListenerAdapter() {
        @Override
        public void onAnimationEnd(Animator animation) {
            finished = true;
            removeFinishedAnimators();
        }
    };

    public FadeClickEffect(ClickDrawable owner, boolean animated) {
        super(owner);
    }

    /**
     * Makes a release that comes shortly after a press wait until 100 ms have passed since the
     * fade-in began. Example: a release 40 ms after the press gives a 60 ms delay; at 100 ms or
     * later, or with a difference of zero or less, there is no delay.
     */
    private long computeStartDelay() {
        long delay = 0;
        long diff = AnimationUtils.currentAnimationTimeMillis() - startTime;
        if (diff > 0 && diff < 100L) {
            delay = 100L - diff;
        }
        return delay;
    }

    /**
     * Walks backwards so that removing an entry does not shift the entries still to be checked.
     */
    private void removeFinishedAnimators() {
        if (!animators.isEmpty()) {
            int index = animators.size() - 1;
            for (int i = index; i >= 0; i--) {
                if (!animators.get(i).isRunning()) {
                    animators.remove(i);
                }
            }
        }
    }

    private void fadeIn() {
        for (int i = 0; i < animators.size(); i++) {
            Animator animator = animators.get(i);
            // The listener is removed first because Animator.cancel also calls onAnimationEnd,
            // which would mark this effect finished while it is being reused.
            animator.removeListener(endListener);
            animator.cancel();
        }
        animators.clear();
        ObjectAnimator animator = ObjectAnimator.ofInt(this, opacityProperty, 0, owner.getPressAlpha());
        animator.setDuration(60L);
        animator.setInterpolator(fadeInInterpolator);
        animator.start();
        animators.add(animator);
    }

    private void fadeOut() {
        ObjectAnimator animator = ObjectAnimator.ofInt(this, opacityProperty, owner.getPressAlpha(), 0);
        animator.setDuration(300L);
        animator.setInterpolator(fadeOutInterpolator);
        animator.addListener(endListener);
        animator.setStartDelay(computeStartDelay());
        animator.start();
        animators.add(animator);
    }

    @Override
    public void draw(Canvas canvas, Paint paint) {
        removeFinishedAnimators();
        drawFill(canvas, paint);
    }

    /**
     * Animator.end jumps each animator to its final value and fires onAnimationEnd, so an effect
     * that is fading out becomes finished at once.
     */
    @Override
    public void cancel() {
        for (int i = 0; i < animators.size(); i++) {
            Animator animator = animators.get(i);
            animator.end();
        }
        animators.clear();
    }

    @Override
    public void startFadeIn() {
        startTime = AnimationUtils.currentAnimationTimeMillis();
        fadeIn();
    }

    @Override
    public void startFadeOut() {
        fadeOut();
    }

    @Override
    protected void onUpdate() {
        invalidateOnFinish();
    }
}
