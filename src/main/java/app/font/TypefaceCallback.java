/*
 * Abstract receiver for a FontResource's outcome: a typeface, flagged when it is only a fallback,
 * or a failure reason.
 */
package app.font;

import android.graphics.Typeface;

import androidx.annotation.NonNull;

/**
 * 字体加载结果回调（FontResource.prepare/apply 使用）
 */
public abstract class TypefaceCallback {

    /**
     * @param fallback 为 true 时给出的是请求字体就绪前的替代字体
     */
    public abstract void onFontRetrieved(@NonNull Typeface typeface, boolean fallback);

    public abstract void onFontFailed(int reason);
}
