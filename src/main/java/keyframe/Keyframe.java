/*
 * Holds one animation keyframe: its start and end values, the frame where it starts and maybe
 * ends, and the interpolators that shape it. Frames are turned into 0–1 progress against the
 * composition's start frame and duration, and isInRange uses that half-open span to choose the
 * keyframe for a given progress. Progress values and unboxed float or int values are worked out on
 * the first request and then cached. Without a composition, the keyframe spans progress 0 to 1.
 */
package keyframe;

import android.graphics.PointF;
import android.view.animation.Interpolator;

import androidx.annotation.FloatRange;
import androidx.annotation.Nullable;

import com.airbnb.lottie.LottieComposition;

public class Keyframe<T> {
    // -3.9876458E6F and 784923401 mark caches that have not been filled yet
    private int cachedEndInt;
    private float cachedEndFloat;
    private int cachedStartInt;
    private float cachedStartFloat;
    /**
     * No constructor sets the path control points, so they stay null unless callers assign them.
     */
    public PointF pathCp1 = null;
    public PointF pathCp2 = null;
    @Nullable
    private final LottieComposition composition;
    @Nullable
    public final T startValue;
    /**
     * Not final, so the end value can be replaced after construction; the cached unboxed end
     * values are not reset when that happens.
     */
    @Nullable
    public T endValue;
    @Nullable
    public final Interpolator interpolator;
    @Nullable
    public final Interpolator xInterpolator;
    @Nullable
    public final Interpolator yInterpolator;
    public final float startFrame;
    /**
     * A null end frame means the keyframe lasts to the end of the animation.
     */
    @Nullable
    public Float endFrame;
    /**
     * Float.MIN_VALUE, the smallest positive float, marks a progress that has not been computed
     * yet.
     */
    private float startProgress = Float.MIN_VALUE;
    private float endProgress = Float.MIN_VALUE;

    public boolean isInRange(@FloatRange(from = 0.0D, to = 1.0D) float progress) {
        // Half-open range: with start 0.5 and end 1.0, a progress of 0.5 is in range and 1.0 is
        // not, so a shared boundary goes to the later keyframe.
        return progress >= this.getStartProgress() && progress < this.getEndProgress();
    }

    public float getEndProgress() {
        if (this.composition == null) {
            // A keyframe without a composition covers the whole animation, so its end progress is
            // 1 and its start progress is 0.
            return 1.0F;
        } else {
            if (this.endProgress == Float.MIN_VALUE) {
                if (this.endFrame == null) {
                    this.endProgress = 1.0F;
                } else {
                    // E.g. startFrame 30, endFrame 50, start frame 10, duration 40 frames: 0.5 + (50 - 30) / 40 = 1.0.
                    float endValue = this.getStartProgress() + (this.endFrame - this.startFrame) / this.composition.getDurationFrames();
                    this.endProgress = endValue;
                }
            }

            return this.endProgress;
        }
    }

    public float getEndValueFloat() {
        if (this.cachedEndFloat == -3.9876458E6F) {
            // The cast unboxes on the first call and throws ClassCastException if endValue is not
            // a Float.
            this.cachedEndFloat = (Float)this.endValue;
        }

        return this.cachedEndFloat;
    }

    public int getEndValueInt() {
        // Same lazy unboxing for Integer values; a non-Integer endValue throws ClassCastException.
        if (this.cachedEndInt == 784923401) {
            this.cachedEndInt = (Integer)this.endValue;
        }

        return this.cachedEndInt;
    }

    public float getStartProgress() {
        if (this.composition == null) {
            return 0.0F;
        } else {
            if (this.startProgress == Float.MIN_VALUE) {
                // E.g. startFrame 30, start frame 10, duration 40 frames gives (30 - 10) / 40 = 0.5.
                this.startProgress = (this.startFrame - this.composition.getStartFrame()) / this.composition.getDurationFrames();
            }

            return this.startProgress;
        }
    }

    public float getStartValueFloat() {
        if (this.cachedStartFloat == -3.9876458E6F) {
            this.cachedStartFloat = (Float)this.startValue;
        }

        return this.cachedStartFloat;
    }

    public int getStartValueInt() {
        if (this.cachedStartInt == 784923401) {
            this.cachedStartInt = (Integer)this.startValue;
        }

        return this.cachedStartInt;
    }

    public boolean isStatic() {
        // Static only when all three interpolators are null, as with the single-value constructor.
        return this.interpolator == null && this.xInterpolator == null && this.yInterpolator == null;
    }

    @Override
    public String toString() {
        return "Keyframe{startValue=" + this.startValue + ", endValue=" + this.endValue + ", startFrame=" + this.startFrame + ", endFrame=" + this.endFrame + ", interpolator=" + this.interpolator + '}';
    }

    /**
     * Per-axis form: separate x and y interpolators and no shared interpolator.
     */
    public Keyframe(LottieComposition composition, @Nullable T startValue, @Nullable T endValue, @Nullable Interpolator xInterpolator, @Nullable Interpolator yInterpolator, float startFrame, @Nullable Float endFrame) {
        this.cachedStartFloat = -3.9876458E6F;
        this.cachedEndFloat = -3.9876458E6F;
        this.cachedStartInt = 784923401;
        this.cachedEndInt = 784923401;
        this.composition = composition;
        this.startValue = startValue;
        this.endValue = endValue;
        this.interpolator = null;
        this.xInterpolator = xInterpolator;
        this.yInterpolator = yInterpolator;
        this.startFrame = startFrame;
        this.endFrame = endFrame;
    }

    /**
     * Sets all three interpolators; being protected, it is reachable only from subclasses and this
     * package.
     */
    protected Keyframe(LottieComposition composition, @Nullable T startValue, @Nullable T endValue, @Nullable Interpolator interpolator, @Nullable Interpolator xInterpolator, @Nullable Interpolator yInterpolator, float startFrame, @Nullable Float endFrame) {
        this.cachedStartFloat = -3.9876458E6F;
        this.cachedEndFloat = -3.9876458E6F;
        this.cachedStartInt = 784923401;
        this.cachedEndInt = 784923401;
        this.composition = composition;
        this.startValue = startValue;
        this.endValue = endValue;
        this.interpolator = interpolator;
        this.xInterpolator = xInterpolator;
        this.yInterpolator = yInterpolator;
        this.startFrame = startFrame;
        this.endFrame = endFrame;
    }

    /**
     * One interpolator for the whole value, with no per-axis interpolators.
     */
    public Keyframe(LottieComposition composition, @Nullable T startValue, @Nullable T endValue, @Nullable Interpolator interpolator, float startFrame, @Nullable Float endFrame) {
        this.cachedStartFloat = -3.9876458E6F;
        this.cachedEndFloat = -3.9876458E6F;
        this.cachedStartInt = 784923401;
        this.cachedEndInt = 784923401;
        this.composition = composition;
        this.startValue = startValue;
        this.endValue = endValue;
        this.interpolator = interpolator;
        this.xInterpolator = null;
        this.yInterpolator = null;
        this.startFrame = startFrame;
        this.endFrame = endFrame;
    }

    /**
     * Constant keyframe: the same value at both ends, no composition, so its progress spans 0 to 1
     * and isStatic is true.
     */
    public Keyframe(T value) {
        this.cachedStartFloat = -3.9876458E6F;
        this.cachedEndFloat = -3.9876458E6F;
        this.cachedStartInt = 784923401;
        this.cachedEndInt = 784923401;
        this.composition = null;
        this.startValue = value;
        this.endValue = value;
        this.interpolator = null;
        this.xInterpolator = null;
        this.yInterpolator = null;
        this.startFrame = Float.MIN_VALUE;
        this.endFrame = Float.MAX_VALUE;
    }
}
