package app.font;

import android.content.Context;
import android.text.TextPaint;

import androidx.annotation.NonNull;

/**
 * 字体资源：把字体与文字样式写入画笔（FontTextMeasurer 使用）
 */
public interface FontResource {

    /**
     * 在 paint.drawableState 设定之前调用；字体取得或失败时通知 callback
     */
    void prepare(@NonNull Context context, @NonNull TextPaint paint, @NonNull TypefaceCallback callback);

    /**
     * 在 paint.drawableState 设定之后调用，可按该状态写入样式
     */
    void apply(@NonNull Context context, @NonNull TextPaint paint, @NonNull TypefaceCallback callback);
}
