/*
 * Checks the path category, which must agree between FileScanHelper and SpaceStorageHelper,
 * whether a path lies in the owner package's own Android/data, media or obb folder, and how
 * DeleteTaskManager reports a delete. The delete test writes real cache files with one media row
 * each, removes one beforehand, then waits for the finish count.
 */
package app.filecleaner;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ContentValues;
import android.database.Cursor;
import android.os.Looper;
import android.provider.MediaStore;

import com.android.providers.media.MediaProvider;
import com.vivo.xspace.filecheck.data.FileEntity.ItemEntity;
import com.vivo.xspace.filecheck.space.SpaceStorageHelper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/** The rules the file pages rest on: category by type, own-file exclusion, delete counts. */
@RunWith(RobolectricTestRunner.class)
public class FileRulesTest {
    private final Application app = RuntimeEnvironment.getApplication();

    @Test
    public void categoryFollowsTheMimeTypeOfTheNameAndAgreesWithTheStoragePage() {
        String[] paths = {"/storage/emulated/0/DCIM/a.JPG", "/storage/emulated/0/Movies/b.mkv",
                "/storage/emulated/0/Documents/c.docx", "/storage/emulated/0/Music/d.flac",
                "/storage/emulated/0/Download/e.tar.gz", "/storage/emulated/0/Download/f.apk",
                "/storage/emulated/0/Download/g.xyz", "/storage/emulated/0/Download/noext"};
        // Expected categories in path order: the upper-case .JPG gives 1, the double suffix
        // .tar.gz gives 5, and both the unknown .xyz and a name with no suffix give 7.
        int[] expected = {1, 2, 3, 4, 5, 6, 7, 7};
        for (int i = 0; i < paths.length; i++) {
            assertEquals(paths[i], expected[i], FileScanHelper.getFileCategory(paths[i]));
            assertEquals(paths[i], expected[i], SpaceStorageHelper.getFileCategory(paths[i]));
        }
        // Only FileScanHelper is checked here: a dot folder or a path under Android/data yields
        // 999 whatever the file type.
        assertEquals("hidden folder", 999, FileScanHelper.getFileCategory("/storage/emulated/0/.thumbs/a.jpg"));
        assertEquals("app data", 999, FileScanHelper.getFileCategory("/storage/emulated/0/Android/data/x/a.jpg"));
    }

    @Test
    public void ownFilesOfTheOwnerPackageAreNotCounted() {
        assertTrue(OwnFileChecker.isOwnFilePath("com.a", "/storage/emulated/0/Android/data/com.a/files/x.jpg"));
        assertTrue(OwnFileChecker.isOwnFilePath("com.a", "/storage/emulated/0/Android/media/com.a/x.jpg"));
        assertTrue(OwnFileChecker.isOwnFilePath("com.a", "/storage/emulated/0/Android/obb/com.a/x.obb"));
        assertFalse("another app's folder", OwnFileChecker.isOwnFilePath("com.a", "/storage/emulated/0/Android/media/com.b/x.jpg"));
        // The package must be a whole path segment: com.ab under Android/data does not count as
        // com.a.
        assertFalse("a package name prefix", OwnFileChecker.isOwnFilePath("com.a", "/storage/emulated/0/Android/data/com.ab/x.jpg"));
        assertFalse(OwnFileChecker.isOwnFilePath("com.a", "/storage/emulated/0/DCIM/x.jpg"));
        // A null owner package matches no path.
        assertFalse(OwnFileChecker.isOwnFilePath(null, "/storage/emulated/0/Android/data/com.a/x.jpg"));
    }

    @Test
    public void deleteCountsOnlyFilesReallyRemovedAndDropsTheirMediaRows() throws Exception {
        // Registers the provider under the media authority so the MediaStore inserts and queries
        // below reach it.
        Robolectric.setupContentProvider(MediaProvider.class, "media");
        List<ItemEntity> items = new ArrayList<>();
        for (String name : Arrays.asList("one.pdf", "two.pdf", "gone.pdf")) {
            File file = new File(app.getCacheDir(), name);
            try (FileOutputStream out = new FileOutputStream(file)) {
                out.write(1);
            }
            ContentValues values = new ContentValues();
            values.put("_data", file.getPath());
            app.getContentResolver().insert(MediaStore.Files.getContentUri("external"), values);
            ItemEntity item = new ItemEntity();
            item.path = file.getPath();
            item.name = name;
            items.add(item);
        }
        // The third file is gone before the task starts while its media row stays, so the task
        // meets a listed file that no longer exists.
        assertTrue(new File(items.get(2).path).delete());

        List<String> progress = new ArrayList<>();
        // A one-element array lets the anonymous listener write the result; -1 means onFinish has
        // not run yet.
        int[] finished = {-1};
        new DeleteTaskManager(new DeleteProgressListener() {
            @Override
            public int onDeleteStart() {
                return 0;
            }

            @Override
            public int onProgress(int total, int index, String path) {
                progress.add(index + "/" + total);
                return 0;
            }

            @Override
            public int onFinish(int deleted) {
                finished[0] = deleted;
                return 0;
            }
        }).startDelete(items, app.getPackageName());
        // Polls for at most 200 rounds, each sleeping 20 ms and advancing the main looper by 50
        // ms, so callbacks posted there are delivered while the task runs.
        for (int i = 0; i < 200 && finished[0] < 0; i++) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
        }
        assertEquals(2, finished[0]);
        // The total counts all three items, but only the two removed files produce a progress
        // entry, numbered from 1.
        assertEquals(Arrays.asList("1/3", "2/3"), progress);
        assertFalse(new File(items.get(0).path).exists());
        try (Cursor rows = app.getContentResolver().query(MediaStore.Files.getContentUri("external"), null, null, null, null)) {
            // The two deleted files' rows are dropped; the missing file's row is left in place.
            assertEquals("only the missing file's row stays", 1, rows.getCount());
        }
    }
}
