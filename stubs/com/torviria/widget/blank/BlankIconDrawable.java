// Stand-in for the vendor empty-page widget's icon holder com.torviria.widget.blank.BlankIconDrawable (not on Maven Central).
package com.torviria.widget.blank;

import android.content.Context;
import android.graphics.drawable.Animatable;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;

import com.airbnb.lottie.LottieComposition;
import com.airbnb.lottie.LottieCompositionFactory;
import com.airbnb.lottie.LottieDrawable;
import com.airbnb.lottie.LottieResult;

/**
 * The icon of a blank page: a Lottie animation from an asset json, or a plain (possibly
 * animatable) drawable. start/stop play the animation, showNoAnim shows its last frame.
 */
public class BlankIconDrawable {
    private final Drawable drawable;

    private BlankIconDrawable(Drawable drawable) {
        this.drawable = drawable;
    }

    public static BlankIconDrawable fromDrawable(Context context, Drawable drawable) {
        return new BlankIconDrawable(drawable);
    }

    /** The Lottie json (an asset name) when given and loadable, else the drawable resource. */
    public static BlankIconDrawable fromResource(Context context, int resId, String lottieJson) {
        if (!TextUtils.isEmpty(lottieJson)) {
            LottieResult<LottieComposition> result = LottieCompositionFactory.fromAssetSync(context, lottieJson);
            if (result.getValue() != null) {
                LottieDrawable lottie = new LottieDrawable();
                lottie.setComposition(result.getValue());
                return new BlankIconDrawable(lottie);
            }
        }
        Drawable drawable = resId != 0 ? context.getResources().getDrawable(resId, context.getTheme()) : null;
        return new BlankIconDrawable(drawable);
    }

    public Drawable getDrawable() {
        return drawable;
    }

    public void start() {
        if (drawable instanceof LottieDrawable) {
            ((LottieDrawable) drawable).playAnimation();
        } else if (drawable instanceof Animatable) {
            ((Animatable) drawable).start();
        }
    }

    public void stop() {
        if (drawable instanceof LottieDrawable) {
            ((LottieDrawable) drawable).cancelAnimation();
        } else if (drawable instanceof Animatable) {
            ((Animatable) drawable).stop();
        }
    }

    /** Shows the finished icon without playing the animation. */
    public void showNoAnim() {
        stop();
        if (drawable instanceof LottieDrawable) {
            ((LottieDrawable) drawable).setProgress(1f);
        }
    }
}
