package app.drawing;

import androidx.annotation.NonNull;

/**
 * 底边形状绘制
 */
public class EdgeBuilder {

    /**
     * 底边等分后每个单位是否为弧线
     *
     * @return 当前形状是否是弧形
     */
    boolean isCurved() {
        // A plain edge is not curved; TriangleEdgeBuilder overrides this to return true.
        return false;
    }

    /**
     * 等距分配线
     *
     * @param width    底边总长
     * @param cellSize 每等份尺寸
     * @param interval 间隔
     * @param path     绘图叠加对象
     */
    public void addEdge(float width, float cellSize, float interval, @NonNull PathWriter path) {
        // cellSize and interval are ignored; the edge is one straight line to (width, 0).
        path.lineTo(width, 0);
    }
}
