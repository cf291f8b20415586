/*
 * Measures the width of a string drawn with a TextPaint whose typeface comes from a FontResource,
 * and keeps the last width until something marks it dirty. setFontResource prepares and then
 * applies the resource to the shared paint, and copies the listener's drawable state onto the
 * paint between those two calls. The typeface callback marks the width dirty when a font loads or
 * fails and asks the weakly held listener to invalidate. getTextWidth measures again only while
 * dirty.
 */
package app.text;

import android.content.Context;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.text.TextPaint;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.annotation.RestrictTo;

import java.lang.ref.WeakReference;

import app.font.FontResource;
import app.font.TypefaceCallback;

/**
 * 字体字符串宽度测量工具类
 */
@RestrictTo(RestrictTo.Scope.LIBRARY_GROUP)
public class FontTextMeasurer {
    @Nullable
    private FontResource fontResource;
    private float measuredWidth = 0;
    private final TextPaint paint = new TextPaint(Paint.ANTI_ALIAS_FLAG);
    /**
     * A fallback typeface is ignored; only a real retrieval or a failure forces remeasurement and
     * an invalidate.
     */
    private final TypefaceCallback typefaceCallback = new TypefaceCallback() {
        @Override
        public void onFontFailed(int reason) {
            dirty = true;
            StateChangeListener listener = listenerRef.get();
            if (listener != null) {
                listener.invalidate();
            }
        }

        @Override
        public void onFontRetrieved(@NonNull Typeface typeface, boolean fallback) {
            if (fallback) {
                return;
            }

            dirty = true;
            StateChangeListener listener = listenerRef.get();
            if (listener != null) {
                listener.invalidate();
            }
        }
    };
    private boolean dirty = true;
    /**
     * Held weakly so the measurer does not keep the listener alive; every use reads it through
     * get() and skips null.
     */
    @Nullable
    private WeakReference<StateChangeListener> listenerRef = new WeakReference<>(null);

    public FontTextMeasurer(@Nullable StateChangeListener listener) {
        setListener(listener);
    }
    public interface StateChangeListener {

        @NonNull
        int[] getState();

        boolean onStateChange(int[] s);

        void invalidate();
    }

    private float measureTextWidth(@Nullable CharSequence text) {
        if (text == null) {
            return 0;
        }

        return paint.measureText(text, 0, text.length());
    }

    @Nullable
    public FontResource getFontResource() {
        return fontResource;
    }

    @NonNull
    public TextPaint getPaint() {
        return paint;
    }

    /**
     * The cached width does not depend on the argument: once clean, any string returns the
     * previous width until setDirty(true) or a font callback marks it dirty. A null text measures
     * as 0.
     */
    public float getTextWidth(String text) {
        if (!dirty) {
            return measuredWidth;
        }

        measuredWidth = measureTextWidth(text);
        dirty = false;
        return measuredWidth;
    }

    public void setListener(@Nullable StateChangeListener listener) {
        listenerRef = new WeakReference<>(listener);
    }

    public void setFontResource(@Nullable FontResource fontResource, Context context) {
        // Compared by identity, so passing the same instance again does nothing. Passing null
        // clears the resource but leaves the paint's typeface and the dirty flag as they were, and
        // the listener is still notified.
        if (this.fontResource != fontResource) {
            this.fontResource = fontResource;

            if (this.fontResource != null) {
                this.fontResource.prepare(context, paint, typefaceCallback);

                StateChangeListener listener = listenerRef.get();
                if (listener != null) {
                    paint.drawableState = listener.getState();
                }

                this.fontResource.apply(context, paint, typefaceCallback);
                dirty = true;
            }

            StateChangeListener listener = listenerRef.get();
            if (listener != null) {
                listener.invalidate();
                listener.onStateChange(listener.getState());
            }
        }
    }

    /**
     * 设置是否需要重新测量文字宽度
     * @param dirty 是否dirty
     */
    public void setDirty(boolean dirty) {
        this.dirty = dirty;
    }
}
