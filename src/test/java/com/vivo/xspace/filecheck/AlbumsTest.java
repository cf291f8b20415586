/*
 * Runs the hidden-media album flow end to end. HiddenMedia seeds two files owned by a hidden app
 * and one by a visible app, and the gallery package is installed. PictureVideoIndexActivity groups
 * them into one album for the hidden uid. Clicking the album opens PictureVideoAppActivity with
 * the owner entity, and its scan fills FileScanHelper's static list. Clicking the first entry
 * sends the gallery a privacy view intent whose bundle carries a QualeVia binder, which the test
 * then queries for file info, a descriptor and the ids.
 */
package com.vivo.xspace.filecheck;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.os.Bundle;
import android.os.IBinder;
import android.view.View;
import android.widget.ListView;

import androidx.recyclerview.widget.RecyclerView;

import app.filecleaner.FileScanHelper;
import app.qualevia.QualeVia;

import com.vivo.xspace.R;
import com.vivo.xspace.filecheck.data.AppInfoEntity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.util.List;

/**
 * One album per hidden app; its page opens the gallery, which reads the files through
 * QualeVia.
 */
@RunWith(RobolectricTestRunner.class)
public class AlbumsTest {
    private final Application app = RuntimeEnvironment.getApplication();

    @Test
    public void albumOfHiddenAppOpensItsPageWhichHandsTheFilesToTheGallery() throws Exception {
        HiddenMedia media = new HiddenMedia(app);
        PackageInfo gallery = new PackageInfo();
        gallery.packageName = "com.vivo.gallery";
        shadowOf(app.getPackageManager()).installPackage(gallery);
        // Only photo.jpg's file is kept, because its path later picks its id out of the scanned
        // list.
        File photo = media.add("photo.jpg", HiddenMedia.HIDDEN, 1, 500);
        media.add("clip.mp4", HiddenMedia.HIDDEN, 3, 800);
        // The visible app's file must be left out; the single album with two entries below shows
        // that it is.
        media.add("notes.jpg", "com.example.visible", 1, 100);

        PictureVideoIndexActivity index = Robolectric.buildActivity(PictureVideoIndexActivity.class).setup().get();
        RecyclerView albums = index.findViewById(R.id.pk_list);
        // The albums load after setup returns, so the test polls until the adapter holds one group
        // before reading it.
        HiddenMedia.waitFor(() -> albums.getAdapter().getItemCount() == 1);
        FileGroupAdapter groups = (FileGroupAdapter) albums.getAdapter();
        assertEquals(1, groups.getData().size());
        // Each group pairs an owner entity with its files; the two files are photo.jpg and
        // clip.mp4.
        assertEquals(HiddenMedia.HIDDEN_UID, groups.getData().get(0).first.uid);
        assertEquals(2, groups.getData().get(0).second.size());

        // RecyclerView creates no view holders until it is measured and laid out, so without these
        // calls findViewHolderForAdapterPosition would return null.
        albums.measure(0, 0);
        albums.layout(0, 0, 1080, 1920);
        albums.findViewHolderForAdapterPosition(0).itemView.performClick();
        Intent open = shadowOf(app).getNextStartedActivity();
        assertEquals(PictureVideoAppActivity.class.getName(), open.getComponent().getClassName());
        AppInfoEntity owner = open.getParcelableExtra("APP_PICTURE_VIDEO_INDEX");
        assertEquals(HiddenMedia.HIDDEN_UID, owner.getValue());

        PictureVideoAppActivity page = Robolectric.buildActivity(PictureVideoAppActivity.class, open).setup().get();
        // The page's scan fills this static list, and it holds both the photo and the clip; the
        // test polls until both are in.
        HiddenMedia.waitFor(() -> FileScanHelper.getVideoList().size() == 2);
        List<com.vivo.xspace.filecheck.data.FileEntity.ItemEntity> files = FileScanHelper.getVideoList();
        assertEquals(2, files.size());

        // the gallery gets the ids and a binder that serves each file's data and descriptor
        RecyclerView grid = page.findViewById(R.id.image_videos_grid_view);
        // The page shows either the grid or the list, and the test clicks the first entry in
        // whichever of them is visible.
        if (grid.getVisibility() == View.VISIBLE) {
            grid.measure(0, 0);
            grid.layout(0, 0, 1080, 1920);
            grid.findViewHolderForAdapterPosition(0).itemView.performClick();
        } else {
            ListView list = page.findViewById(R.id.lv_file_list);
            list.performItemClick(list, 0, 0);
        }
        Intent view = shadowOf(app).getNextStartedActivity();
        assertEquals("com.vivo.gallery.ACTION_VIEW_PRIVACY", view.getAction());
        // The same value, 32, is passed to each QualeVia call below.
        assertEquals(32, view.getIntExtra("isolation_source", 0));
        assertEquals(2, view.getIntegerArrayListExtra("ids_list").size());
        IBinder binder = view.getBundleExtra("extra_bundle").getBinder("bundle_binder");
        // The cast works because the binder is the in-process object itself, not a remote proxy.
        QualeVia served = (QualeVia) binder;
        int photoId = -1;
        // The scan order is not fixed, so the photo's id is found by matching its path.
        for (com.vivo.xspace.filecheck.data.FileEntity.ItemEntity item : files) {
            if (item.path.equals(photo.getPath())) {
                photoId = item.id;
            }
        }
        List<Bundle> info = served.getFileInfoByIds(new int[]{photoId}, 32);
        // The info for one id is a bundle whose JSON string names the file.
        assertTrue(info.get(0).getString("hide_file_param_json").contains("photo.jpg"));
        assertTrue(served.getFileFd(photoId, 32).containsKey("hide_file_fd"));
        assertEquals(2, served.getFileIds(32).length);
    }
}
