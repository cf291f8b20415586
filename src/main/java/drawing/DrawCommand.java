/*
 * Base draw step: isHidden reports false, and draw passes itemSize and 0 to canvas.translate,
 * ignoring top and positionInList.
 */
package drawing;

import androidx.annotation.NonNull;

public class DrawCommand {
    boolean isHidden() {
        return false;
    }

    public void draw(float itemSize, float top, float positionInList, @NonNull DrawCanvas canvas) {
        canvas.translate(itemSize, 0.0F);
    }
}
