/*
 * Adds one triangular point centred on cellSize, from a lower left point up to an apex and down to
 * a matching right point.
 */
package app.drawing;

import androidx.annotation.NonNull;

/**
 * 三角形底部
 */
public final class TriangleEdgeBuilder extends EdgeBuilder {

    /**
     * 比传入值略小 0.001 的半径
     */
    private final float radius;

    /**
     * @param radius 半径
     */
    public TriangleEdgeBuilder(float radius) {
        this.radius = radius - 0.001f;
    }

    @Override
    boolean isCurved() {
        return true;
    }

    @Override
    public void addEdge(float width, float cellSize, float step, @NonNull PathWriter path) {
        // For a stored radius near 10, divide and sC both come to about 7.07, the apex sits at y
        // −4.14, and the side points sit at y 2.93.
        float divide = (float) (radius * Math.sqrt(2) / 2);
        float sC = (float) Math.sqrt(Math.pow(radius, 2) - Math.pow(divide, 2));
        path.moveTo(cellSize - divide, (float) -(radius * Math.sqrt(2) - radius) + sC);// 左

        path.lineTo(cellSize, (float) -(radius * Math.sqrt(2) - radius));// 中

        path.lineTo(cellSize + divide, (float) -(radius * Math.sqrt(2) - radius) + sC);// 右
    }
}
