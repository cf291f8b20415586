/*
 * Exercises AppFileActivity on files seeded by HiddenMedia, one category at a time through the
 * fileType extra. The first test walks the audio category: the listing leaves out the visible
 * app's song and the zero-byte song, then come search, opening through XSpaceProvider, sorting by
 * size, and deletion in edit mode with its media row, toast and exit from edit mode. The second
 * enters edit mode on three documents, clears the selection and replays touch events to check a
 * slide selection followed by a tap. Both read state through the fragment found by id and its
 * public fileItems list.
 */
package com.vivo.xspace.filecheck;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Application;
import android.database.Cursor;
import android.os.Bundle;
import android.os.ParcelFileDescriptor;
import android.content.Intent;
import android.provider.MediaStore;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import app.filecheck.fragment.FileListBaseFragment;

import com.vivo.xspace.R;
import com.vivo.xspace.common.data.XSpaceProvider;
import com.vivo.xspace.common.data.utils.XSpaceSPUtils;
import com.vivo.xspace.filecheck.search.widget.NewSearchView;


import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;

/**
 * J15 (and J31's file opening): AppFileActivity lists the hidden apps' files of one category;
 * search, open, sort, select, delete.
 */
@RunWith(RobolectricTestRunner.class)
public class AppFileActivityTest {
    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * A new seeding helper is made for each test in setUp.
     */
    private HiddenMedia media;

    @Before
    public void setUp() throws Exception {
        media = new HiddenMedia(app);
    }

    /**
     * Depth-first search in child order that returns the first ListView found, or null; the search
     * results list is reached this way rather than by id.
     */
    private static ListView firstListView(View view) {
        if (view instanceof ListView) {
            return (ListView) view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                ListView found = firstListView(((ViewGroup) view).getChildAt(i));
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    @Test
    public void audioCategoryListsSearchesOpensSortsAndDeletesTheHiddenAppsSongs() throws Exception {
        File beta = media.add("beta.mp3", HiddenMedia.HIDDEN, 2, 300);
        File alpha = media.add("alpha.mp3", HiddenMedia.HIDDEN, 2, 200);
        media.add("other.mp3", "com.example.visible", 2, 100);
        // A size of 0; together with the visible app's other.mp3 this leaves two listed songs,
        // beta and alpha.
        media.add("empty.mp3", HiddenMedia.HIDDEN, 2, 0);

        AppFileActivity activity = Robolectric.buildActivity(AppFileActivity.class,
                new Intent().putExtra("fileType", 7)).setup().get();
        FileListBaseFragment fragment = (FileListBaseFragment) activity.getSupportFragmentManager()
                .findFragmentById(2131362024);
        // Files load after setup returns, so the test polls until both songs are listed.
        HiddenMedia.waitFor(() -> fragment.fileItems.size() == 2);
        assertEquals(2, fragment.fileItems.size());

        // search: the name filter ignores case
        activity.getToolbar().findViewById(0).performClick();
        HiddenMedia.waitFor(() -> activity.getSupportFragmentManager().findFragmentById(2131362602) != null);
        View search = activity.getSupportFragmentManager().findFragmentById(2131362602).getView();
        ((NewSearchView) search.findViewById(R.id.fileCheck_searchView)).getSearchEdit().setText("ALP");
        ListView results = firstListView(search);
        assertEquals(1, results.getAdapter().getCount());
        // Back closes search; the wait lasts until the search container is no longer visible.
        activity.onBackPressed();
        HiddenMedia.waitFor(() -> activity.findViewById(2131362602).getVisibility() != View.VISIBLE);

        ListView list = activity.findViewById(2131362187);
        // outside edit mode a row shows its name and date, not its check box
        assertEquals(View.VISIBLE, list.getChildAt(0).findViewById(R.id.item_right_side_view_desc).getVisibility());
        assertEquals(View.GONE, list.getChildAt(0).findViewById(R.id.app_select_icon).getVisibility());
        // tap opens the song in the music player through the app's file provider
        list.performItemClick(list, 0, 0);
        Intent open = shadowOf(app).getNextStartedActivity();
        assertEquals("com.android.music.XSPACE_PLAY", open.getAction());
        assertEquals("content://com.vivo.xspace.dataprovider", open.getStringExtra("provider"));
        // the player asks that provider for the song it was sent
        XSpaceProvider provider = Robolectric.setupContentProvider(XSpaceProvider.class);
        shadowOf(provider).setCallingPackage(open.getPackage());
        // The method name comes from the intent and the call passes no extras.
        Bundle song = provider.call(open.getStringExtra("method"), null, null);
        // The returned name matches the first listed file, so the call served the song tapped at
        // position 0.
        assertEquals(new File(fragment.fileItems.get(0).path).getName(), song.getString("xspace_hide_file_name"));
        assertTrue(song.getParcelable("xspace_hide_file_fd") instanceof ParcelFileDescriptor);

        // outside edit mode the bottom menu sorts: row 4 is "size, largest first", kept per category
        fragment.bottomMenu.getListMenu().get(0).getRootView().performClick();
        ListView orders = ((AlertDialog) ShadowDialog.getLatestDialog()).getListView();
        // Position 3 is the fourth row and is saved as order 4; largest first puts beta (300
        // bytes) ahead of alpha (200 bytes).
        orders.performItemClick(orders, 3, 3);
        assertEquals(beta.getPath(), fragment.fileItems.get(0).path);
        assertEquals(4, XSpaceSPUtils.getLastSortOrder(fragment.getFileType()));

        // long press selects, the bottom menu deletes after the confirmation
        String first = fragment.fileItems.get(0).path;
        // A long press at position 0 enters edit mode and checks that row.
        list.getOnItemLongClickListener().onItemLongClick(list, null, 0, 0);
        assertTrue(fragment.fileItems.get(0).isChecked());
        assertTrue("the list is in multiple choice", list.isItemChecked(0));
        assertEquals(View.VISIBLE, list.getChildAt(0).findViewById(R.id.app_select_icon).getVisibility());
        assertEquals(View.VISIBLE, list.getChildAt(0).findViewById(R.id.item_right_side_view_desc).getVisibility());
        // In edit mode the same menu item asks for confirmation before it deletes.
        fragment.bottomMenu.getListMenu().get(0).getRootView().performClick();
        AlertDialog confirm = (AlertDialog) ShadowDialog.getLatestDialog();
        confirm.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        // The deletion finishes later, so the test polls until one song is left.
        HiddenMedia.waitFor(() -> fragment.fileItems.size() == 1);
        assertEquals(1, fragment.fileItems.size());
        assertFalse(new File(first).exists());
        // The other song is still on disk.
        assertTrue(beta.exists() || alpha.exists());
        // MediaStore is queried by the _data path, and zero rows means the media entry was removed
        // along with the file.
        try (Cursor row = app.getContentResolver().query(MediaStore.Files.getContentUri("external"),
                null, "_data = ?", new String[]{first}, null)) {
            assertEquals("its media row goes too", 0, row.getCount());
        }
        // The plural string for a count of 1 is the toast for one deleted file.
        assertEquals(app.getResources().getQuantityString(2131623936, 1, 1), ShadowToast.getTextOfLatestToast());
        assertEquals("edit mode is left", ListView.CHOICE_MODE_NONE, list.getChoiceMode());
        assertFalse(list.isItemChecked(0));
    }

    /**
     * Touches the centre of a row: x is half its width and y the midpoint of top and bottom, so a
     * row with top 100 and bottom 200 gives y 150.
     */
    private static void touch(View view, int action, View row) {
        DragSelectTest.touch(view, action, row.getWidth() / 2f, (row.getTop() + row.getBottom()) / 2f);
    }

    /** A slide in edit mode flips each row it reaches once; a tap then flips only its row. */
    @Test
    public void slidingOverDocumentRowsInEditModeChecksEachRowOnce() throws Exception {
        for (String name : new String[]{"a.pdf", "b.pdf", "c.pdf"}) {
            // Type 0 with a .pdf name puts these three files in the document category that
            // fileType 6 opens.
            media.add(name, HiddenMedia.HIDDEN, 0, 100);
        }
        AppFileActivity activity = Robolectric.buildActivity(AppFileActivity.class,
                new Intent().putExtra("fileType", 6)).setup().get();
        FileListBaseFragment fragment = (FileListBaseFragment) activity.getSupportFragmentManager()
                .findFragmentById(2131362024);
        HiddenMedia.waitFor(() -> fragment.fileItems.size() == 3);
        ListView list = activity.findViewById(2131362187);
        // The long press enters edit mode with row 0 checked, and deselectAllFiles clears it, so
        // the slide starts from nothing selected.
        list.getOnItemLongClickListener().onItemLongClick(list, null, 0, 0);
        fragment.deselectAllFiles();

        // DOWN on row 0, MOVE over rows 0 to 2 (so row 0 is reached twice) and UP on row 2; each
        // row still ends up checked, flipped only once.
        touch(list, MotionEvent.ACTION_DOWN, list.getChildAt(0));
        for (int i = 0; i < 3; i++) {
            touch(list, MotionEvent.ACTION_MOVE, list.getChildAt(i));
        }
        touch(list, MotionEvent.ACTION_UP, list.getChildAt(2));
        for (int i = 0; i < 3; i++) {
            assertTrue("row " + i, fragment.fileItems.get(i).isChecked());
        }
        // A tap on row 1 unchecks only that row, and rows 0 and 2 stay checked.
        list.performItemClick(list.getChildAt(1), 1, 1);
        assertTrue(fragment.fileItems.get(0).isChecked());
        assertFalse(fragment.fileItems.get(1).isChecked());
        assertTrue(fragment.fileItems.get(2).isChecked());
    }
}
