/*
 * Robolectric tests of the wallpaper crop page. Each test writes a source image, then opens
 * ImageCropActivity with an intent shaped like the gallery's: either a media content URI or a
 * binder bundle plus an EXIF rotation. cropAndApply then drives the page to its Apply tap and
 * waits for it to finish. The saved picture's path comes back through XSpaceSPUtils. The tests
 * compare its decoded bounds with the screen's width-to-height ratio from ScreenMetrics.
 */
package com.vivo.xspace.ui.wallpaper.crop;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.ContentValues;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.media.ExifInterface;
import android.net.Uri;
import android.os.Bundle;
import android.os.Looper;
import android.os.ParcelFileDescriptor;
import android.provider.MediaStore;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import com.android.providers.media.MediaProvider;
import com.aidl.SafeBoxWallpaperBitmapHost;
import com.vivo.xspace.R;
import com.vivo.xspace.XSpaceApp;
import com.vivo.xspace.common.data.XSpaceProvider;
import com.vivo.xspace.common.data.utils.XSpaceSPUtils;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;

/** The gallery hands a picked image to the crop page, which saves it as the space's wallpaper. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.LEGACY)
public class ImageCropTest {

    /**
     * image() writes its files into this application's files directory.
     */
    private final Application app = RuntimeEnvironment.getApplication();

    @After
    public void newProcessForTheNextTest() throws InterruptedException {
        XSpaceApp.appContext = null; // the next test's application starts as a new process would
        // CommonUtils.isFastClick keeps the last tap in a static, in real time: let it pass, so the
        // next test's Apply is not taken for a double tap.
        Thread.sleep(600);
    }

    /**
     * Writes a solid blue PNG of the given size and returns the file; PNG is lossless and ignores
     * the quality value, so the decoded bounds are exactly width by height.
     */
    private File image(String name, int width, int height) throws Exception {
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(Color.BLUE);
        File file = new File(app.getFilesDir(), name);
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        return file;
    }

    /** Lays the page out, taps Apply and waits for the crop thread; returns the saved wallpaper's size. */
    private BitmapFactory.Options cropAndApply(Intent fromGallery) throws Exception {
        // Clears the stored wallpaper path first, so the path read after Apply can only be the one
        // this run saved.
        XSpaceSPUtils.setCustWallpaperPath(null);
        // setup() runs create, start and resume and makes the window visible, so the decor view
        // holds the laid-out Apply button.
        ImageCropActivity crop = Robolectric.buildActivity(ImageCropActivity.class, fromGallery).setup().get();
        // Advances the paused main looper's clock by a second, so delayed posts made while the
        // page opens run before the tap.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        // Finds Apply by its label text anywhere in the window rather than by id.
        findButton(crop.getWindow().getDecorView(), crop.getString(R.string.xspace_apply)).performClick();
        // The crop runs on another thread, so the loop alternates real sleeps with idling the main
        // looper, for at most 100 rounds of 50 ms (about five seconds) before the asserts below
        // fail.
        for (int i = 0; i < 100 && !crop.isFinishing(); i++) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertTrue(crop.isFinishing());
        // Besides finishing, the page must report RESULT_OK to its caller.
        assertEquals(Activity.RESULT_OK, shadowOf(crop).getResultCode());
        String saved = XSpaceSPUtils.getCustWallpaperPath();
        assertTrue("the custom wallpaper is stored", new File(saved).isFile());
        // inJustDecodeBounds fills only outWidth and outHeight without allocating pixels;
        // decodeFile returns null here and the options object carries the result.
        BitmapFactory.Options size = new BitmapFactory.Options();
        size.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(saved, size);
        return size;
    }

    /**
     * Depth-first search for the first Button whose text equals the label; returns null when none
     * matches, so a missing button surfaces as a NullPointerException at the click.
     */
    private static Button findButton(View view, CharSequence text) {
        if (view instanceof Button && text.equals(((Button) view).getText())) {
            return (Button) view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                Button found = findButton(((ViewGroup) view).getChildAt(i), text);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    @Test
    public void pickedImageIsCroppedToTheScreenRatioAndSaved() throws Exception {
        // Registers MediaProvider under the "media" authority so MediaStore URIs resolve inside
        // the test process.
        MediaProvider media = Robolectric.setupContentProvider(MediaProvider.class, "media");
        ContentValues row = new ContentValues();
        row.put(MediaStore.MediaColumns.DATA, image("picked.png", 600, 600).getPath());
        row.put(MediaStore.Files.FileColumns.MEDIA_TYPE, MediaStore.Files.FileColumns.MEDIA_TYPE_IMAGE);
        // insert returns a URI ending in the new row id, which is reused under the images
        // collection URI that the page receives.
        long id = Long.parseLong(media.insert(MediaStore.Files.getContentUri("external"), row).getLastPathSegment());
        Uri picked = Uri.withAppendedPath(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, String.valueOf(id));

        // The "rotation" extra is the string "0", so the picture is not turned.
        BitmapFactory.Options saved = cropAndApply(new Intent().setData(picked).putExtra("rotation", "0"));

        // Worked example: on a 1080 x 2400 screen the ratio is 0.45; a 600 x 600 square is wider
        // than that, so the crop keeps all 600 rows and expects 600 * 0.45 = 270 columns, within 2
        // pixels.
        double screen = ScreenMetrics.getScreenWidth() * 1.0 / ScreenMetrics.getScreenHeight();
        assertEquals("full height of the picture", 600, saved.outHeight);
        assertEquals("width at the screen's ratio", 600 * screen, saved.outWidth, 2);
        // Calls the data provider's wallpaper method and takes the ParcelFileDescriptor under
        // "wallpaper"; its stat size must equal the saved file's length.
        ParcelFileDescriptor served = Robolectric.setupContentProvider(XSpaceProvider.class, "com.vivo.xspace.dataprovider")
                .call("method_xspace_change_wallpaper", null, null).getParcelable("wallpaper");
        assertEquals("the provider serves the cropped wallpaper",
                new File(XSpaceSPUtils.getCustWallpaperPath()).length(), served.getStatSize());
    }

    @Test
    public void cropRectangleFollowsTheRotatedPictureFromTheGalleryBinder() throws Exception {
        // 800 x 300 stored, shown turned by 90 degrees: 300 x 800, narrower than the screen, so
        // the crop keeps the full width and takes the screen's ratio in height.
        Bundle bundle = new Bundle();
        // Here the image reaches the page through a binder in a Bundle instead of a content URI.
        bundle.putBinder("wallpaper_bitmap_binder", new SafeBoxWallpaperBitmapHost(image("safebox.png", 800, 300).getPath()));
        BitmapFactory.Options saved = cropAndApply(new Intent().putExtra("wallpaper_bitmap_bundle", bundle)
                .putExtra("wallpaper_bitmap_rotation", ExifInterface.ORIENTATION_ROTATE_90));

        double screen = ScreenMetrics.getScreenWidth() * 1.0 / ScreenMetrics.getScreenHeight();
        // Delta 1 on the width and 2 on the height; with ratio 0.45, 300 / 0.45 is about 666.7, so
        // a height of 666 or 667 passes.
        assertEquals("the full width, to a pixel", 300, saved.outWidth, 1);
        assertEquals(300 / screen, saved.outHeight, 2);
    }
}
