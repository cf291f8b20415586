/*
 * Inserts media-provider rows owned by the hidden package: five marked is_single_file 1 and one
 * 9000-byte file marked 0. A safe-box directory holds one 400-byte file, served by
 * FileManagerXSpaceProvider. The storage page must show each category formatted as SizeFormatter
 * does, with audio and other merged into one row. The used total must sum the five in-space files
 * and the safe box and leave out the 0-marked file. The second test destroys the page with the
 * 14.1 flag off and checks that it leaves activityStack and drops its close-system-dialogs
 * receiver.
 */
package com.vivo.xspace.filecheck.space;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import android.app.Application;
import android.content.ContentValues;
import android.content.Intent;
import android.os.Environment;
import android.os.Looper;
import android.provider.MediaStore;
import android.widget.TextView;

import app.compat.util.EnvironmentUtils;
import app.compat.util.SecureSettings;
import app.filecleaner.SizeFormatter;

import com.android.filemanager.FileManagerXSpaceProvider;
import com.android.providers.media.MediaProvider;
import com.vivo.xspace.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;

import static org.robolectric.Shadows.shadowOf;

/** The storage page shows what the files moved into the space and the safe box take, per category. */
@RunWith(RobolectricTestRunner.class)
public class XspaceStorageActivityTest {
    private final Application app = RuntimeEnvironment.getApplication();

    /**
     * Writes bytes zeros and records path, size, owner and the is_single_file flag; no media_type
     * column is set.
     */
    private void addInSpace(String name, int bytes, int inSpace) throws Exception {
        File dir = new File(Environment.getExternalStorageDirectory(), "Download");
        dir.mkdirs();
        File file = new File(dir, name);
        try (FileOutputStream out = new FileOutputStream(file)) {
            out.write(new byte[bytes]);
        }
        ContentValues values = new ContentValues();
        values.put("_data", file.getPath());
        values.put("_size", file.length());
        values.put("owner_package_name", "com.example.hidden");
        values.put("is_single_file", inSpace);
        app.getContentResolver().insert(MediaStore.Files.getContentUri("external"), values);
    }

    /**
     * Reads the value and unit TextViews inside the included row and joins them with no separator,
     * matching size().
     */
    private String shown(XspaceStorageActivity page, int item) {
        return ((TextView) page.findViewById(item).findViewById(R.id.right)).getText().toString()
                + ((TextView) page.findViewById(item).findViewById(R.id.unit)).getText();
    }

    /**
     * Expected text is formatted through SizeFormatter with the same resources and argument 0 as
     * the check, so both sides format alike.
     */
    private String size(long bytes) {
        SizeFormatter.FormattedSize formatted = SizeFormatter.formatSize(app.getResources(), bytes, 0);
        return formatted.value + formatted.unit;
    }

    @Test
    public void sizesPerCategoryOfTheFilesInTheSpace() throws Exception {
        // the sizes are read on a 14.1 ROM only
        EnvironmentUtils.isFtRom141Plus = true;
        // Registered before the inserts, because addInSpace writes through the content resolver.
        Robolectric.setupContentProvider(MediaProvider.class, "media");
        addInSpace("photo.jpg", 1500, 1);
        addInSpace("clip.mp4", 2500, 1);
        addInSpace("report.pdf", 700, 1);
        addInSpace("song.mp3", 300, 1);
        addInSpace("notes.xyz", 200, 1);
        // Flag 0, so these 9000 bytes must appear in no row and not in the total.
        addInSpace("outside.jpg", 9000, 0);
        // the file manager's safe box holds one file
        FileManagerXSpaceProvider.safeBox = new File(app.getCacheDir(), "safebox");
        FileManagerXSpaceProvider.safeBox.mkdirs();
        try (FileOutputStream out = new FileOutputStream(new File(FileManagerXSpaceProvider.safeBox, "secret.pdf"))) {
            out.write(new byte[400]);
        }
        // Registered only after the safe box directory and its file exist.
        Robolectric.setupContentProvider(FileManagerXSpaceProvider.class, "com.android.fileManager.XSpaceProvider");

        XspaceStorageActivity page = Robolectric.buildActivity(XspaceStorageActivity.class).setup().get();
        TextView used = page.findViewById(R.id.used_space_value);
        // The used value stays empty until the sizes have loaded, so this polls for up to 200
        // rounds, like HiddenMedia.waitFor.
        for (int i = 0; i < 200 && used.getText().length() == 0; i++) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
        }
        assertEquals(size(1500), shown(page, R.id.item_images));
        assertEquals(size(2500), shown(page, R.id.item_videos));
        assertEquals(size(700), shown(page, R.id.item_documents));
        // Audio 300 + other 200 = 500.
        assertEquals("audio and other files share a row", size(500), shown(page, R.id.item_other));
        assertEquals(size(400), shown(page, R.id.item_safe_box));
        // 1500 + 2500 + 700 + 300 + 200 + 400 = 5600 bytes, with 9000 left out.
        assertEquals(size(1500 + 2500 + 700 + 300 + 200 + 400), used.getText().toString());
    }

    @Test
    public void closingThePageReleasesItOnAnyRom() {
        // Set explicitly rather than relying on whatever value the other test left.
        EnvironmentUtils.isFtRom141Plus = false;
        Intent home = new Intent(Intent.ACTION_CLOSE_SYSTEM_DIALOGS);
        // Counted before the page is built, so an equal count after destroy means the page's
        // receiver is gone.
        int receivers = shadowOf(app).getReceiversForIntent(home).size();
        ActivityController<XspaceStorageActivity> page = Robolectric.buildActivity(XspaceStorageActivity.class).setup();
        page.destroy();
        assertFalse(SecureSettings.activityStack.contains(page.get()));
        assertEquals("its home-key receiver is gone", receivers, shadowOf(app).getReceiversForIntent(home).size());
    }
}
