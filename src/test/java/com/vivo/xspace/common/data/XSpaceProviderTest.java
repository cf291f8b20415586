/*
 * Tests XSpaceProvider through ContentResolver.call, the way other apps ask the space for its
 * state. Each call names a method and reads one key of the returned Bundle: a wallpaper file
 * descriptor, file-management support that both the gallery and the file manager must declare in
 * meta-data, flags stored in prefs, and the data size counted by the file manager's provider.
 * setUp registers the provider under its authority for each test, tearDown clears the app context,
 * and an unknown method must yield null.
 */
package com.vivo.xspace.common.data;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ContentResolver;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.net.Uri;
import android.os.Bundle;
import android.os.ParcelFileDescriptor;

import com.android.filemanager.FileManagerXSpaceProvider;
import com.vivo.xspace.XSpaceApp;
import com.vivo.xspace.common.data.utils.XSpaceSPUtils;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.io.FileInputStream;
import java.nio.file.Files;

/** Other apps ask the space's state through XSpaceProvider.call. */
@RunWith(RobolectricTestRunner.class)
public class XSpaceProviderTest {

    private static final Uri PROVIDER = Uri.parse("content://com.vivo.xspace.dataprovider");

    private final Application app = RuntimeEnvironment.getApplication();
    private ContentResolver resolver;

    @Before
    public void setUp() {
        Robolectric.setupContentProvider(XSpaceProvider.class, "com.vivo.xspace.dataprovider");
        resolver = app.getContentResolver();
    }

    @After
    public void tearDown() {
        XSpaceApp.appContext = null; // the next test's application starts as a new process would
    }

    @Test
    public void changeWallpaperHandsOutTheStoredWallpaperFile() throws Exception {
        // The file sits in an app directory; only its path is stored, and the provider has to open
        // it from that path.
        File picked = new File(app.getDir("wallpaper", 0), "picked.png");
        Files.write(picked.toPath(), new byte[] {(byte) 0x89, 'P', 'N', 'G', 1, 2, 3});
        String path = picked.getPath();
        XSpaceSPUtils.setWallpaperPath(app, path); // as the wallpaper list stores the user's pick

        Bundle answer = resolver.call(PROVIDER, "method_xspace_change_wallpaper", null, null);
        // The provider returns an open descriptor under "wallpaper"; reading it to the end must
        // give the stored file byte for byte.
        ParcelFileDescriptor fd = answer.getParcelable("wallpaper");
        byte[] sent;
        try (FileInputStream in = new FileInputStream(fd.getFileDescriptor())) {
            sent = in.readAllBytes();
        }
        assertArrayEquals(Files.readAllBytes(new File(path).toPath()), sent);
    }

    @Test
    public void privacyFileManageNeedsTheFileManagerToDeclareItToo() {
        // Only the gallery package declares the flag; the file manager is installed with no
        // meta-data, so support must be reported false.
        Bundle declared = new Bundle();
        declared.putBoolean("vivo.xspace.support.privacy_file_manage", true);
        install("com.vivo.gallery", declared);
        install("com.android.filemanager", null);
        assertFalse(resolver.call(PROVIDER, "method_xspace_privacy_file_manage_support", null, null)
                .getBoolean("xspace_privacy_file_manage_support"));
    }

    private void install(String packageName, Bundle metaData) {
        PackageInfo info = new PackageInfo();
        info.packageName = packageName;
        info.applicationInfo = new ApplicationInfo();
        info.applicationInfo.packageName = packageName;
        info.applicationInfo.metaData = metaData;
        shadowOf(app.getPackageManager()).installPackage(info);
    }

    @Test
    public void answersFromThePrefsAndNothingForAnUnknownMethod() {
        Bundle read = new Bundle();
        // The empty bundle has no save_action, so the call reads. The default of true proves that
        // the provider put an explicit false for an unset value.
        assertFalse("unset: not white", resolver.call(PROVIDER, "method_wallpaper_action", null, read)
                .getBoolean("wallpaper_white", true));
        Bundle save = new Bundle();
        // save_action true turns the same method into a write of the given wallpaper_white value.
        save.putBoolean("save_action", true);
        save.putBoolean("wallpaper_white", true);
        resolver.call(PROVIDER, "method_wallpaper_action", null, save);
        assertTrue(resolver.call(PROVIDER, "method_wallpaper_action", null, read).getBoolean("wallpaper_white"));

        assertFalse("never entered: not in use", resolver.call(PROVIDER, "method_xspace_usage_status", null, null)
                .getBoolean("xspace_usage_status"));
        // Usage status follows the first-entry flag: false before any entry, true once it is
        // reset.
        XSpaceSPUtils.resetFirstEnterXspace(app);
        assertTrue(resolver.call(PROVIDER, "method_xspace_usage_status", null, null)
                .getBoolean("xspace_usage_status"));

        // A method the provider does not know gets a null Bundle, not an empty one.
        assertNull(resolver.call(PROVIDER, "method_no_such_thing", null, null));
    }

    @Test
    public void dataSizeIsWhatTheFileManagerCountsInTheSpace() throws Exception {
        File space = new File(app.getCacheDir(), "space");
        space.mkdirs();
        // 1536 bytes is 1.5 × 1024, so the expected text "1.5KB" shows binary units with one
        // decimal.
        Files.write(new File(space, "a.jpg").toPath(), new byte[1536]);
        // Points the file manager's provider at this directory before it is registered under the
        // authority that XSpaceProvider queries.
        FileManagerXSpaceProvider.space = space;
        Robolectric.setupContentProvider(FileManagerXSpaceProvider.class, "com.android.fileManager.XSpaceProvider");
        assertEquals("1.5KB", resolver.call(PROVIDER, "method_data_size_xspace", null, null).getString("xspace_data_size"));
    }
}
