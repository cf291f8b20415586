package app.drawing;

import android.graphics.RectF;

import androidx.annotation.NonNull;

/**
 * 圆角路径构建器
 */
public class ArcPathBuilder {

    /**
     * 指定圆弧位置的宽高计算位置
     *
     * @param path          写如路径的对象
     * @param angle         角度
     * @param multiple      缩放倍数
     * @param layerRect     基准边界容器
     * @param radiusProvide 定位策略
     */
    public void addArcInRect(@NonNull PathWriter path, float angle, float multiple, @NonNull RectF layerRect, @NonNull RadiusProvider radiusProvide) {
        // The provider turns the layer rect into a radius, and addArc draws with that radius.
        addArc(path, angle, multiple, radiusProvide.calculate(layerRect));
    }

    /**
     * 绘制圆弧路径，由子类实现
     *
     * @param path     写如路径的对象
     * @param angle    角度
     * @param multiple 缩放倍数
     * @param radius   圆角半径
     */
    public void addArc(@NonNull PathWriter path, float angle, float multiple, float radius) {
        // The base class throws NullPointerException here, so callers must use a subclass that
        // overrides addArc.
        throw null;
    }
}
