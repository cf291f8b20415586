/*
 * Declares the single operation a draw target must offer: shifting its coordinates.
 */
package drawing;

/**
 * 绘制目标：DrawCommand 在其上平移坐标
 */
public interface DrawCanvas {

    void translate(float dx, float dy);
}
