/*
 * Checks drag selection on the album page, using four hidden photos made through HiddenMedia and
 * the page opened for the hidden app's uid. Once the background scan fills FileScanHelper's shared
 * list, the grid is laid out at 1080x1920. A long press on cell 0 starts edit mode, then a
 * synthetic sideways drag runs along one row from cell 1's centre to cell 2's centre. The result
 * is read from the isCheck flags of that same static list, not from the views. ImageGridTest
 * reuses the static touch and layout helpers.
 */
package com.vivo.xspace.filecheck;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.graphics.Rect;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import app.filecleaner.FileScanHelper;

import com.vivo.xspace.R;
import com.vivo.xspace.filecheck.data.AppInfoEntity;
import com.vivo.xspace.filecheck.data.FileEntity.ItemEntity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** In edit mode a sideways drag over the album's grid selects the photos it passes. */
@RunWith(RobolectricTestRunner.class)
public class DragSelectTest {
    private final Application app = RuntimeEnvironment.getApplication();

    /**
     * Down time and event time are both now and meta state is 0; the event is dispatched through
     * the view's normal touch path and then recycled, because obtain draws from a shared pool.
     */
    static void touch(View view, int action, float x, float y) {
        long now = SystemClock.uptimeMillis();
        MotionEvent event = MotionEvent.obtain(now, now, action, x, y, 0);
        view.dispatchTouchEvent(event);
        event.recycle();
    }

    /**
     * Idling first runs adapter updates posted by the scan or the long press; the exact measure
     * and layout then binds view holders, so findViewHolderForAdapterPosition returns a holder
     * rather than null.
     */
    static void layout(RecyclerView grid) {
        shadowOf(Looper.getMainLooper()).idle();
        grid.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        grid.layout(0, 0, 1080, 1920);
    }

    /**
     * Throws NullPointerException when the position has no bound holder, so call it only after
     * layout.
     */
    private static Rect bounds(RecyclerView grid, int position) {
        View item = grid.findViewHolderForAdapterPosition(position).itemView;
        return new Rect(item.getLeft(), item.getTop(), item.getRight(), item.getBottom());
    }

    @Test
    public void dragAcrossTheGridSelectsThePhotosPassed() throws Exception {
        HiddenMedia media = new HiddenMedia(app);
        for (int i = 0; i < 4; i++) {
            media.add("photo" + i + ".jpg", HiddenMedia.HIDDEN, 1, 100 + i);
        }
        PictureVideoAppActivity page = Robolectric.buildActivity(PictureVideoAppActivity.class, new Intent().putExtra(
                "APP_PICTURE_VIDEO_INDEX", new AppInfoEntity(HiddenMedia.HIDDEN, HiddenMedia.HIDDEN_UID))).setup().get();
        HiddenMedia.waitFor(() -> FileScanHelper.getVideoList().size() == 4);
        RecyclerView grid = page.findViewById(R.id.image_videos_grid_view);
        layout(grid);
        // Relaid out because the long press turns on edit mode, so the bounds read next come from
        // the edit-mode cells.
        grid.findViewHolderForAdapterPosition(0).itemView.performLongClick();
        layout(grid);

        Rect from = bounds(grid, 1);
        Rect to = bounds(grid, 2);
        float y = from.exactCenterY();
        touch(grid, MotionEvent.ACTION_DOWN, from.exactCenterX(), y);
        // Four 5 px steps take x from the centre to centre+20 at a fixed y, a small sideways
        // movement before the jump toward the next cell.
        for (int i = 1; i <= 4; i++) {
            touch(grid, MotionEvent.ACTION_MOVE, from.exactCenterX() + i * 5, y);
        }
        // The pointer lands 10 px short of cell 2's centre and then on it, at the same y, so the
        // vertical position never changes.
        touch(grid, MotionEvent.ACTION_MOVE, to.exactCenterX() - 10, y);
        touch(grid, MotionEvent.ACTION_MOVE, to.exactCenterX(), y);
        touch(grid, MotionEvent.ACTION_UP, to.exactCenterX(), y);

        int checked = 0;
        for (ItemEntity item : FileScanHelper.getVideoList()) {
            checked += item.isCheck ? 1 : 0;
        }
        // Position 0 comes from the long press and positions 1 and 2 from the drag, so 1 + 2 = 3;
        // position 3 is never touched.
        assertEquals("the long-pressed photo and the two dragged over", 3, checked);
        assertEquals(false, FileScanHelper.getVideoList().get(3).isCheck);
    }
}
