/*
 * Supplies a corner radius computed from a given layer rectangle.
 */
package app.drawing;

import android.graphics.RectF;

import androidx.annotation.NonNull;

/**
 * 定位策略：由基准边界容器算出圆角半径（ArcPathBuilder.addArcInRect）
 */
public interface RadiusProvider {

    float calculate(@NonNull RectF layerRect);
}
