/*
 * Touch listener for a dialog window: touches over the dialog's content pass on, every other touch
 * goes to the Dialog, with a lift turned into ACTION_OUTSIDE.
 */
package ui.dialog;

import android.app.Dialog;
import android.graphics.Rect;
import android.graphics.RectF;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;

import androidx.annotation.NonNull;
import androidx.annotation.RestrictTo;

@RestrictTo(RestrictTo.Scope.LIBRARY_GROUP)
public class OutsideTouchListener implements View.OnTouchListener {

    @NonNull
    private final Dialog dialog;

    /**
     * Window offset captured once at construction; moving the window later doesn't update it.
     */
    private final int left;
    private final int top;
    private final int touchSlop;

    public OutsideTouchListener(@NonNull final Dialog dialog,
                                @NonNull final Rect windowPosition) {
        this.dialog = dialog;
        this.left = windowPosition.left;
        this.top = windowPosition.top;
        this.touchSlop = ViewConfiguration.get(dialog.getContext()).getScaledWindowTouchSlop();
    }

    @Override
    public boolean onTouch(@NonNull View view, @NonNull MotionEvent event) {
        // Content bounds are shifted by the window offset, e.g. window left 20 with content left
        // 10 and width 100 gives 30 to 130; the view must contain android.R.id.content.
        View contentView = view.findViewById(android.R.id.content);
        int contentLeft = this.left + contentView.getLeft();
        int contentRight = contentLeft + contentView.getWidth();
        int contentTop = this.top + contentView.getTop();
        int contentBottom = contentTop + contentView.getHeight();

        RectF rect = new RectF(contentLeft, contentTop, contentRight, contentBottom);

        if (rect.contains(event.getX(), event.getY())) {
            return false;
        }

        // A copy is changed so the caller's event stays intact; only ACTION_UP is rewritten, other
        // actions pass unchanged.
        MotionEvent cancelEvent = MotionEvent.obtain(event);
        if (event.getAction() == MotionEvent.ACTION_UP) {
            cancelEvent.setAction(MotionEvent.ACTION_OUTSIDE);
        }

        view.performClick();

        return this.dialog.onTouchEvent(cancelEvent);
    }
}
