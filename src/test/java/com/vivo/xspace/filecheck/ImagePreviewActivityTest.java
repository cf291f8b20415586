/*
 * Creates three empty files in the cache directory and passes their paths through the static
 * DeletedPathHolder.deletedPaths. It then opens ImagePreviewActivity at index 1. The pager must
 * hold three pages and start on the second. The toolbar title must read one-based position over
 * count and follow a jump to the last page.
 */
package com.vivo.xspace.filecheck;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.os.Looper;

import androidx.viewpager2.widget.ViewPager2;

import app.filecleaner.DeletedPathHolder;

import com.torviria.widget.toolbar.VToolbar;
import com.vivo.xspace.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;

/** The full-screen preview pages over the images the image list hands it. */
@RunWith(RobolectricTestRunner.class)
public class ImagePreviewActivityTest {
    private final Application app = RuntimeEnvironment.getApplication();

    @Test
    public void previewPagesOverTheListedImages() throws Exception {
        ArrayList<String> paths = new ArrayList<>();
        for (String name : new String[]{"a.jpg", "b.jpg", "c.jpg"}) {
            File file = new File(app.getCacheDir(), name);
            // Empty files are enough because only the number of paths and the positions are
            // checked.
            new FileOutputStream(file).close();
            paths.add(file.getPath());
        }
        // as the image list hands them over
        DeletedPathHolder.deletedPaths = paths;
        // Index 1 is zero-based, so the title reads 2/3.
        ImagePreviewActivity preview = Robolectric.buildActivity(ImagePreviewActivity.class,
                new Intent(app, ImagePreviewActivity.class).putExtra("type_image_index", 1)).setup().get();
        VToolbar toolbar = preview.findViewById(R.id.toolbar);
        ViewPager2 pager = preview.findViewById(R.id.view_pager);
        assertEquals(3, pager.getAdapter().getItemCount());
        assertEquals(1, pager.getCurrentItem());
        assertEquals("2/3", toolbar.getTitle().toString());
        // With smoothScroll false the page changes at once, and idling runs the page-change
        // callback that rewrites the title to 3/3.
        pager.setCurrentItem(2, false);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("3/3", toolbar.getTitle().toString());
    }
}
