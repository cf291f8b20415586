/*
 * Seeds one hidden-app file of each kind plus a visible-app pdf, then opens AppFileActivity for
 * each fileType from 3 to 7 and compares the sorted names it lists. The expected lists show what
 * each type takes: 3 the unknown .xyz, 4 the apk, 5 the zip, 6 the pdf and the spreadsheet, and 7
 * the mp3. The photo, the clip and the visible pdf appear in none of them.
 */
package com.vivo.xspace.filecheck;

import static org.junit.Assert.assertEquals;

import android.app.Application;
import android.content.Intent;

import app.filecheck.fragment.FileListBaseFragment;

import com.vivo.xspace.filecheck.data.FileEntity.ItemEntity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

/** Each fileType (3..7) of AppFileActivity lists the hidden apps' files of its own category. */
@RunWith(RobolectricTestRunner.class)
public class AppFileCategoriesTest {
    private final Application app = RuntimeEnvironment.getApplication();

    /**
     * Each call builds a fresh activity and sorts the names, so the list order inside the activity
     * does not matter.
     */
    private List<String> listed(int fileType) throws InterruptedException {
        AppFileActivity activity = Robolectric.buildActivity(AppFileActivity.class,
                new Intent().putExtra("fileType", fileType)).setup().get();
        FileListBaseFragment fragment = (FileListBaseFragment) activity.getSupportFragmentManager()
                .findFragmentById(2131362024);
        // Loading finishes after setup returns, so the test waits until the fragment has resumed
        // and holds at least one item.
        HiddenMedia.waitFor(() -> fragment.hasResumed && !fragment.fileItems.isEmpty());
        List<String> names = new ArrayList<>();
        for (ItemEntity item : fragment.fileItems) {
            names.add(item.name);
        }
        Collections.sort(names);
        return names;
    }

    @Test
    public void eachCategoryListsItsOwnTypeOfFile() throws Exception {
        HiddenMedia media = new HiddenMedia(app);
        // Every file has a nonzero size, so size never keeps one out of a list.
        media.add("photo.jpg", HiddenMedia.HIDDEN, 1, 10);
        media.add("clip.mp4", HiddenMedia.HIDDEN, 3, 10);
        media.add("song.mp3", HiddenMedia.HIDDEN, 2, 10);
        media.add("report.pdf", HiddenMedia.HIDDEN, 0, 10);
        media.add("sheet.xlsx", HiddenMedia.HIDDEN, 0, 10);
        media.add("game.apk", HiddenMedia.HIDDEN, 0, 10);
        media.add("backup.zip", HiddenMedia.HIDDEN, 0, 10);
        media.add("notes.xyz", HiddenMedia.HIDDEN, 0, 10);
        // Owned by a visible app, so it must not appear in the fileType 6 list.
        media.add("visible.pdf", "com.example.visible", 0, 10);

        assertEquals(Collections.singletonList("notes.xyz"), listed(3));
        assertEquals(Collections.singletonList("game.apk"), listed(4));
        assertEquals(Collections.singletonList("backup.zip"), listed(5));
        assertEquals(Arrays.asList("report.pdf", "sheet.xlsx"), listed(6));
        assertEquals(Collections.singletonList("song.mp3"), listed(7));
    }
}
