/*
 * A single-method hook that reduces a non-null rectangle to one float.
 */
package drawing;

import android.graphics.RectF;

import androidx.annotation.NonNull;

/**
 * 形状回调：RectDrawer 通过它把矩形折算为一个尺寸
 */
public interface ShapeCallback {

    float measure(@NonNull RectF rect);
}
