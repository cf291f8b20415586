/*
 * Robolectric tests for two wallpaper paths: how a file name's crop-flag suffix maps to a size
 * index, and how the list's More action asks for storage permission, then starts the gallery's
 * pick activity. The pick intent names this app's crop activity and package as extras, and a fake
 * gallery package is installed so the pick has a target.
 */
package com.vivo.xspace.ui.wallpaper;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.view.View;

import com.vivo.xspace.common.data.utils.XSpaceSPUtils;
import com.vivo.xspace.ui.wallpaper.crop.ImageCropActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowLooper;

import java.util.ArrayList;
import java.util.concurrent.TimeUnit;

import app.compat.util.EnvironmentUtils;

/** The list's way to the gallery, which starts the crop page; and the wallpaper sizes of a fold device. */
@RunWith(RobolectricTestRunner.class)
public class WallpaperGalleryTest {

    private final Application app = RuntimeEnvironment.getApplication();

    @Test
    public void cropFlagSuffixPicksTheWallpaperSizeIndex() {
        // For each flag, a name ending in "_" plus that flag maps to its own index, and that
        // index's value rebuilds the flag as "cropflag" plus the value.
        for (int i = 0; i < EnvironmentUtils.cropFlags.length; i++) {
            int index = EnvironmentUtils.getCropFlagIndex("wall_02_" + EnvironmentUtils.cropFlags[i]);
            assertEquals(i, index);
            assertEquals(EnvironmentUtils.cropFlags[i], "cropflag" + EnvironmentUtils.cropFlagValues[index]);
        }
        // A flag must be a known size and must end the name, so cropflag0, a trailing "_small" and
        // a plain file name all give -1.
        assertEquals("cropflag5 is the fourth size", 3, EnvironmentUtils.getCropFlagIndex("wall_cropflag5"));
        assertEquals("no size: not cropped", -1, EnvironmentUtils.getCropFlagIndex("wall_cropflag0"));
        assertEquals("the flag must end the name", -1, EnvironmentUtils.getCropFlagIndex("wall_cropflag2_small"));
        assertEquals(-1, EnvironmentUtils.getCropFlagIndex("inner_wallpaper_01.png"));
    }

    @Test
    public void addFromGalleryAsksForStorageThenHandsTheCropPageToTheGallery() {
        // The installed gallery package carries the image-choose metadata key, and the pick intent
        // checked later names its Gallery activity.
        ApplicationInfo gallery = new ApplicationInfo();
        gallery.packageName = "com.vivo.gallery";
        gallery.metaData = new Bundle();
        gallery.metaData.putInt("com.vivo.gallery.support.image.choose", 8070000);
        PackageInfo galleryPackage = new PackageInfo();
        galleryPackage.packageName = gallery.packageName;
        galleryPackage.applicationInfo = gallery;
        shadowOf(app.getPackageManager()).installPackage(galleryPackage);

        WallPaperListActivity list = Robolectric.buildActivity(WallPaperListActivity.class).setup().get();
        View toolbar = list.findViewById(androidx.loader.R.id.title);
        ArrayList<View> more = new ArrayList<>();
        toolbar.findViewsWithText(more, "More", View.FIND_VIEWS_WITH_TEXT);
        more.get(0).performClick();
        // The first click asks for storage permission instead of opening the gallery.
        ShadowActivity.PermissionsRequest asked = shadowOf(list).getLastRequestedPermission();
        assertEquals(Manifest.permission.WRITE_EXTERNAL_STORAGE, asked.requestedPermissions[0]);

        shadowOf(app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        // The result is delivered with the same request code the page used, then the looper runs a
        // second so the gallery launch can follow.
        list.onRequestPermissionsResult(asked.requestCode, asked.requestedPermissions,
                new int[]{PackageManager.PERMISSION_GRANTED});
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        Intent pick = shadowOf(list).getNextStartedActivity();
        assertEquals(new ComponentName("com.vivo.gallery", "com.android.gallery3d.app.Gallery"), pick.getComponent());
        assertEquals(Intent.ACTION_PICK, pick.getAction());
        // These extras tell the gallery which page in this app takes the picked image.
        assertEquals(ImageCropActivity.class.getName(), pick.getStringExtra("custom_activity"));
        assertEquals(app.getPackageName(), pick.getStringExtra("custom_package_name"));
        // The permission request is also recorded in preferences.
        assertTrue(XSpaceSPUtils.isAlreadyRequestPermission(app));
    }
}
