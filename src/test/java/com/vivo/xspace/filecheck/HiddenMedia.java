package com.vivo.xspace.filecheck;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.app.HiddenAppsPackageManager;
import android.content.ContentValues;
import android.os.Environment;
import android.os.Looper;
import android.provider.MediaStore;

import com.android.providers.media.MediaProvider;
import com.vivo.xspace.common.data.utils.XSpaceSPUtils;

import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowSystemProperties;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;
import java.util.function.BooleanSupplier;

/** Test setup shared by the file-check tests: hidden apps, the media provider and real files. */
final class HiddenMedia {
    static final String HIDDEN = "com.example.hidden";
    /** uid that HiddenAppsPackageManager gives the first hidden package */
    static final int HIDDEN_UID = 10100;

    private final Application app;
    private final File dir;

    HiddenMedia(Application app) throws Exception {
        this.app = app;
        // list selection needs a ROM of 5.0 or later
        ShadowSystemProperties.override("ro.vivo.rom.version", "rom_14.0");
        HiddenAppsPackageManager.install(app, HIDDEN);
        XSpaceSPUtils.resetFirstEnterXspace(app);
        shadowOf(app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        Robolectric.setupContentProvider(MediaProvider.class, "media");
        dir = new File(Environment.getExternalStorageDirectory(), "Download");
        dir.mkdirs();
    }

    /** Writes the file and records it in the media provider (media_type 1 image, 2 audio, 3 video). */
    File add(String name, String owner, int mediaType, int bytes) throws Exception {
        File file = new File(dir, name);
        try (FileOutputStream out = new FileOutputStream(file)) {
            out.write(new byte[bytes]);
        }
        ContentValues values = new ContentValues();
        values.put("_data", file.getPath());
        values.put("_display_name", name);
        values.put("_size", file.length());
        values.put("date_modified", file.lastModified() / 1000);
        values.put("media_type", mediaType);
        values.put("owner_package_name", owner);
        app.getContentResolver().insert(MediaStore.Files.getContentUri("external"), values);
        return file;
    }

    /** Marks the file's row as moved into the space (the vendor column is_single_file). */
    void intoSpace(File file) {
        ContentValues values = new ContentValues();
        values.put("is_single_file", 1);
        app.getContentResolver().update(MediaStore.Files.getContentUri("external"), values,
                "_data = ?", new String[]{file.getPath()});
    }

    /** Runs the main looper until done (background scans), at most 4 s of real time. */
    static void waitFor(BooleanSupplier done) throws InterruptedException {
        for (int i = 0; i < 200 && !done.getAsBoolean(); i++) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
        }
    }
}
