/*
 * Follows one hidden app's album from the album index to its page and back. Clicking the single
 * album row starts PictureVideoAppActivity for result, and the test builds that page from the
 * captured intent. On the page, menu item 0 toggles grid and list and stores the mode per uid. In
 * edit mode, after a long press, the same slot deletes the selection behind a confirm dialog. Once
 * the delete is done the sort item offers six choices. Handing the page's result back to the index
 * leaves the album with only the clip. FileScanHelper's static list is the shared state read at
 * each step.
 */
package com.vivo.xspace.filecheck;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.ListView;

import androidx.recyclerview.widget.RecyclerView;

import app.filecleaner.FileScanHelper;

import com.torviria.widget.vlinearmenu.MenuItem2;
import com.torviria.widget.vlinearmenu.VLinearMenuView;
import com.vivo.xspace.R;
import com.vivo.xspace.common.data.utils.XSpaceSPUtils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;

/** One app's album switches grid and list, deletes the selected photo, sorts and tells the albums. */
@RunWith(RobolectricTestRunner.class)
public class PictureVideoAppActivityTest {
    private final Application app = RuntimeEnvironment.getApplication();

    @Test
    public void switchesViewDeletesSelectedPhotoAndUpdatesTheAlbum() throws Exception {
        HiddenMedia media = new HiddenMedia(app);
        File photo = media.add("photo.jpg", HiddenMedia.HIDDEN, 1, 500);
        File clip = media.add("clip.mp4", HiddenMedia.HIDDEN, 3, 800);
        PictureVideoIndexActivity index = Robolectric.buildActivity(PictureVideoIndexActivity.class).setup().get();
        RecyclerView albums = index.findViewById(R.id.pk_list);
        // The photo and the clip share the owner HIDDEN, so together they make a single album row.
        HiddenMedia.waitFor(() -> albums.getAdapter().getItemCount() == 1);
        // Both specs are 0, which is MeasureSpec mode UNSPECIFIED; the explicit layout then gives
        // the list a real size so holders are bound.
        albums.measure(0, 0);
        albums.layout(0, 0, 1080, 1920);
        albums.findViewHolderForAdapterPosition(0).itemView.performClick();
        // The captured intent is reused twice: to build the page and, at the end, to route the
        // page's result back to the index.
        Intent open = shadowOf(index).getNextStartedActivityForResult().intent;

        ActivityController<PictureVideoAppActivity> controller =
                Robolectric.buildActivity(PictureVideoAppActivity.class, open).setup();
        PictureVideoAppActivity page = controller.get();
        HiddenMedia.waitFor(() -> FileScanHelper.getVideoList().size() == 2);
        RecyclerView grid = page.findViewById(R.id.image_videos_grid_view);
        ListView list = page.findViewById(R.id.lv_file_list);
        VLinearMenuView menu = page.findViewById(R.id.menu_view);

        // the view-mode item flips grid and list; the app's key keeps the mode left, which the next
        // start flips again
        boolean wasGrid = grid.getVisibility() == View.VISIBLE;
        // Outside edit mode, item 0 is the view-mode toggle.
        menu.getListMenu().get(0).getRootView().performClick();
        assertEquals(wasGrid, list.getVisibility() == View.VISIBLE);
        // Starting in grid, one click shows the list and stores true for the uid; starting in
        // list, the click stores false.
        assertEquals(wasGrid, XSpaceSPUtils.isLastViewMode(HiddenMedia.HIDDEN_UID));
        // the list mode's list is laid out with both rows
        if (list.getVisibility() != View.VISIBLE) {
            menu.getListMenu().get(0).getRootView().performClick();
        }
        shadowOf(Looper.getMainLooper()).idle();
        // One row each for the photo and the clip.
        assertEquals(2, list.getChildCount());
        // Back to grid, because the selection below goes through the grid's view holders.
        if (grid.getVisibility() != View.VISIBLE) {
            menu.getListMenu().get(0).getRootView().performClick();
        }

        // long press selects the photo; in edit mode the menu's one item deletes it
        grid.measure(0, 0);
        grid.layout(0, 0, 1080, 1920);
        // The list order depends on the sort, so the photo's position is looked up rather than
        // assumed.
        int photoAt = FileScanHelper.getVideoList().get(0).path.equals(photo.getPath()) ? 0 : 1;
        grid.findViewHolderForAdapterPosition(photoAt).itemView.performLongClick();
        // In edit mode, slot 0 of the menu is the delete item, not the view toggle.
        menu.getListMenu().get(0).getRootView().performClick();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        // Waits for both effects, the file gone from disk and the static list shrunk, since they
        // need not land in the same looper round.
        HiddenMedia.waitFor(() -> !photo.exists() && FileScanHelper.getVideoList().size() == 1);
        assertFalse(photo.exists());
        assertTrue(clip.exists());
        assertEquals(1, FileScanHelper.getVideoList().size());

        // edit mode is over: the sort item opens the sort choices again
        ShadowDialog.reset();
        // Matched by title because the menu's order can differ between edit mode and normal mode.
        for (MenuItem2 item : menu.getListMenu()) {
            if (item.getTitle().equals(page.getString(R.string.dialog_sort_by))) {
                item.getRootView().performClick();
            }
        }
        assertTrue(grid.getVisibility() == View.VISIBLE);
        // The sort dialog's list offers six choices.
        assertEquals(6, ((AlertDialog) ShadowDialog.getLatestDialog()).getListView().getCount());

        // back on the albums, the app's album holds the one file left
        page.finish();
        // Robolectric does not return results by itself; receiveResult passes the page's code and
        // intent to the index's result handling.
        shadowOf(index).receiveResult(open, shadowOf(page).getResultCode(), shadowOf(page).getResultIntent());
        FileGroupAdapter groups = (FileGroupAdapter) albums.getAdapter();
        // Each album entry is a pair whose second part is its file list, now just the clip.
        assertEquals(1, groups.getData().get(0).second.size());
        assertEquals(clip.getPath(), groups.getData().get(0).second.get(0).path);
    }
}
