package app.graphics;

import android.graphics.Canvas;

import androidx.annotation.NonNull;
import androidx.annotation.RestrictTo;

/**
 * 覆盖{@link Canvas}, 接口变化兼容
 */
@RestrictTo(RestrictTo.Scope.LIBRARY_GROUP)
public class CanvasCompat {

    /**
     * 覆盖Canvas#saveLayerAlpha接口
     *
     * @param canvas the canvas instance。用于{@link android.graphics.Canvas#saveLayerAlpha}
     * @param left   图层左边界
     * @param top    图层上边界
     * @param right  图层右边界
     * @param bottom 图层下边界
     * @param alpha  图层透明度
     * @return 保存前的层级
     */
    public static int saveLayerAlpha(@NonNull Canvas canvas, float left, float top, float right, float bottom, int alpha) {
        // Delegates unchanged. The returned count can be passed to Canvas#restoreToCount to drop
        // this layer and anything saved after it.
        return canvas.saveLayerAlpha(left, top, right, bottom, alpha);
    }
}
