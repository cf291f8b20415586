/*
 * Base for a press effect drawn by ClickDrawable. It holds the owning drawable, the press start
 * time and a finished flag that the owner's compaction reads. It routes start and bounds changes
 * to onUpdate so that subclasses can redraw.
 */
package ui.clickdrawable;

import android.graphics.Canvas;
import android.graphics.Paint;

public class ClickEffect {

    protected ClickDrawable owner;
    protected long startTime;
    protected boolean finished;

    public ClickEffect(ClickDrawable parent) {
        this.owner = parent;
    }

    public boolean isFinished() {
        return finished;
    }

    protected final void invalidateOwner() {
        owner.invalidateInternal(false);
    }

    public void onBoundsChanged() {
        onUpdate();
    }

    public final void start() {
        onUpdate();
    }

    public void startFadeIn() {
        throw null;
    }

    public void startFadeOut() {
        throw null;
    }

    public void cancel() {
        throw null;
    }

    public void draw(Canvas canvas, Paint paint) {
        throw null;
    }

    protected void onUpdate() {
        throw null;
    }
}
