package app.drawing;

/**
 * 路径写入对象：ArcPathBuilder、CornerArcBuilder、EdgeBuilder 和 TriangleEdgeBuilder 把形状的各段写到这里
 */
public interface PathWriter {

    /**
     * 圆弧段，CornerArcBuilder 以 (0, 半径·倍数, 起始角 180, 扫过角 180 - angle) 调用
     */
    void arcTo(float x, float y, float startAngle, float sweepAngle);

    void lineTo(float x, float y);

    void moveTo(float x, float y);
}
