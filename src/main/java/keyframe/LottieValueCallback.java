/*
 * Supplies a value to an animation; by default this is the fixed value given at construction, or
 * null. getValueInternal, restricted to library use, packs the current keyframe's frames, values
 * and progress into one reused LottieFrameInfo and hands it to getValue. Subclasses can override
 * getValue to compute a value from that frame information.
 */
package keyframe;

import androidx.annotation.Nullable;
import androidx.annotation.RestrictTo;

import com.airbnb.lottie.animation.keyframe.BaseKeyframeAnimation;
import com.airbnb.lottie.value.LottieFrameInfo;

public class LottieValueCallback<T> {
    private final LottieFrameInfo<T> frame = new LottieFrameInfo<>();
    @Nullable
    protected T value = null;
    @Nullable
    private BaseKeyframeAnimation<?, ?> keyframeAnimation;

    public LottieValueCallback() {
    }

    @Nullable
    public T getValue(LottieFrameInfo<T> frameInfo) {
        // The default ignores frameInfo and returns the stored value, so every frame gets the same
        // result.
        return this.value;
    }

    @Nullable
    @RestrictTo({RestrictTo.Scope.LIBRARY})
    public final T getValueInternal(float startFrame, float endFrame, T startValue, T endValue, float linearKeyframeProgress, float interpolatedKeyframeProgress, float overallProgress) {
        // All calls use the one LottieFrameInfo held by this callback; getValue receives whatever its
        // set returns.
        return this.getValue(this.frame.set(startFrame, endFrame, startValue, endValue, linearKeyframeProgress, interpolatedKeyframeProgress, overallProgress));
    }

    @RestrictTo({RestrictTo.Scope.LIBRARY})
    public final void setKeyframeAnimation(@Nullable BaseKeyframeAnimation<?, ?> keyframeAnimation) {
        this.keyframeAnimation = keyframeAnimation;
    }

    /**
     * Passing null gives the same behaviour as the no-argument constructor.
     */
    public LottieValueCallback(@Nullable T staticValue) {
        this.value = staticValue;
    }
}
