/*
 * Draws a shape by letting the ShapeCallback measure the RectF into one size and then handing that
 * size, with the position, to drawRect.
 */
package drawing;

import android.graphics.RectF;

import androidx.annotation.NonNull;

public class RectDrawer {
    public RectDrawer() {
    }

    public void draw(@NonNull DrawCanvas canvas, float x, float y, @NonNull RectF rect, @NonNull ShapeCallback shape) {
        this.drawRect(canvas, x, y, shape.measure(rect));
    }

    public void drawRect(@NonNull DrawCanvas canvas, float x, float y, float rectSize) {
        throw null;
    }
}
