/*
 * Robolectric test that starts the app lazily after faking a ROM version and a theme resources
 * package, waits for the app's wallpaper thread to extract its wallpapers, then lists them. It
 * opens the preview from the first grid item, applies the second page and checks that the stored
 * path is the file the data provider serves. The list, preview and provider share state only
 * through the stored wallpaper path and the extracted files.
 */
package com.vivo.xspace.ui.wallpaper;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.ActivityThread;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.os.Bundle;
import android.os.ParcelFileDescriptor;

import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager2.widget.ViewPager2;

import com.vivo.xspace.common.data.XSpaceProvider;
import com.vivo.xspace.common.data.utils.XSpaceSPUtils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.experimental.LazyApplication;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowSystemProperties;

import java.io.File;
import java.util.ArrayList;

/** List the wallpapers XSpaceApp extracted, preview them and set one. */
@RunWith(RobolectricTestRunner.class)
@LazyApplication(LazyApplication.LazyLoad.ON)
public class WallpaperTest {

    /**
     * A 14.1 ROM (its built-in wallpapers come from the app's assets) with the theme resources app,
     * whose version names the wallpaper folder; then the app starts.
     */
    private static Application startWithThemeResources() {
        // Lazy application loading means the app is not created yet, so this property and the
        // package below are in place before it starts.
        ShadowSystemProperties.override("ro.vivo.rom.version", "rom_14.1");
        PackageInfo theme = new PackageInfo();
        theme.packageName = "com.evmerel.theme.resources";
        theme.versionName = "2.0";
        // The package goes into the system context's package manager because the application does
        // not exist yet.
        Context system = ((ActivityThread) RuntimeEnvironment.getActivityThread()).getSystemContext();
        shadowOf(system.getPackageManager()).installPackage(theme);
        // This call creates the application.
        return RuntimeEnvironment.getApplication();
    }

    @Test
    public void listPreviewAndApplyStoresThePathThatTheProviderServes() throws Exception {
        Application app = startWithThemeResources();
        // Polls up to 100 times, 100 ms apart, about 10 s in all, until the stored load version
        // name shows extraction finished.
        for (int i = 0; i < 100 && !"os4.1_apk_slimming_down".equals(XSpaceSPUtils.getInnerWallpaperLoadVersionName(app)); i++) {
            Thread.sleep(100); // the app's wallpaper thread copies the default, then the inner wallpapers
        }
        File current = new File(XSpaceSPUtils.getWallpaperPath(app));
        assertTrue("XSpaceApp extracted the default wallpaper", current.isFile());

        ActivityController<WallPaperListActivity> list =
                Robolectric.buildActivity(WallPaperListActivity.class).setup();
        RecyclerView grid = list.get().findViewById(androidx.loader.R.id.wallpaper_list);
        int count = grid.getAdapter().getItemCount();
        // Files whose names contain "_small" are left out; the rest should match the grid, 3 here.
        File[] extracted = current.getParentFile().listFiles((dir, name) -> !name.contains("_small"));
        assertEquals("one item per extracted wallpaper", extracted.length, count);
        assertEquals("the default and the two inner wallpapers", 3, count);

        // Measuring and laying out the grid at 1080 by 1920 creates the view holders that
        // findViewHolderForAdapterPosition needs.
        grid.measure(0, 0);
        grid.layout(0, 0, 1080, 1920);
        grid.findViewHolderForAdapterPosition(0).itemView.performClick();
        Intent open = shadowOf(list.get()).getNextStartedActivity();
        assertEquals(WallpaperPreviewActivity.class.getName(), open.getComponent().getClassName());
        // The preview gets every path and the tapped index 0.
        ArrayList<String> paths = open.getStringArrayListExtra("wallpaper");
        assertEquals(count, paths.size());
        assertEquals(0, open.getIntExtra("index", -1));

        WallpaperPreviewActivity preview = Robolectric.buildActivity(WallpaperPreviewActivity.class, open).setup().get();
        ViewPager2 pager = preview.findViewById(androidx.loader.R.id.wallpaper_preview_pager);
        assertEquals(count, pager.getAdapter().getItemCount());
        // Jumping without animation to page 1 and idling settles the pager before apply.
        pager.setCurrentItem(1, false);
        ShadowLooper.idleMainLooper();
        preview.findViewById(androidx.loader.R.id.btn_wallpaper_apply).performClick();

        // Apply finishes with RESULT_OK, reports position 1 and stores that page's path.
        assertTrue(preview.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(preview).getResultCode());
        assertEquals(1, shadowOf(preview).getResultIntent().getIntExtra("currentPos", -1));
        assertEquals(paths.get(1), XSpaceSPUtils.getWallpaperPath(app));

        XSpaceProvider provider = Robolectric.setupContentProvider(XSpaceProvider.class, "com.vivo.xspace.dataprovider");
        // The provider answers with a file descriptor whose size must equal the chosen file's
        // length.
        Bundle served = provider.call("method_xspace_change_wallpaper", null, null);
        ParcelFileDescriptor fd = served.getParcelable("wallpaper");
        assertEquals(new File(paths.get(1)).length(), fd.getStatSize());
    }
}
