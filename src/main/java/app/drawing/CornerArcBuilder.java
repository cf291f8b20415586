/*
 * Draws a corner: an arc, then a line scaled by multiple.
 */
package app.drawing;

import androidx.annotation.NonNull;

/**
 * 圆角构建
 */
public class CornerArcBuilder extends ArcPathBuilder {

    float angleOffset = -1;

    @Override
    public void addArc(@NonNull PathWriter path, float angle, float multiple, float radius) {
        // The line ends at (sin angle, cos angle) times radius·multiple; angle 90, radius 10,
        // multiple 1 gives (10, 0).
        path.arcTo(0, multiple * radius, 180, 180 - angle);// 绘制弧线
        // 直线
        path.lineTo(
                (float) (Math.sin(Math.toRadians(angle)) * radius * multiple),
                (float) (Math.sin(Math.toRadians(90 - angle)) * radius * multiple));
    }
}
