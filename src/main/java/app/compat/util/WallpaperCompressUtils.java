/*
 * Shrinks a wallpaper image to about the screen size before it is used. compressWallpaper measures
 * the real display, and calculateInSampleSize picks a power-of-two decode factor from the image's
 * dimensions. Only when that factor exceeds 1 is the file decoded at reduced size and written as a
 * JPEG by saveCropImage to a fixed path. Each compression overwrites the previous output file and
 * recycles the decoded bitmap.
 */
package app.compat.util;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.util.DisplayMetrics;
import android.util.Size;
import android.view.WindowManager;

import app.filecleaner.ImageBlurHelper;
import com.vivo.xspace.common.data.utils.XSpaceUtils;
import com.vivo.xspace.utils.CommonUtils;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;

import vivo.util.VLog;

public class WallpaperCompressUtils {
    public static String compressWallpaper(String filePath, Context context) {
        DisplayMetrics metrics = new DisplayMetrics();
        ((WindowManager) context.getSystemService("window")).getDefaultDisplay().getRealMetrics(metrics);
        BitmapFactory.Options sizeOptions = new BitmapFactory.Options();
        // Real metrics include the system bar areas, so the target is the full physical screen.
        sizeOptions.inSampleSize = calculateInSampleSize(metrics.widthPixels, metrics.heightPixels, filePath);
        VLog.d("WallPaperCompressUtils", "inSampleSize : " + sizeOptions.inSampleSize);
        if (sizeOptions.inSampleSize > 1) {
            // If decoding returns null, saveCropImage returns an empty string, and that string is
            // passed back as the path.
            String newWallpaperPath = saveCropImage(BitmapFactory.decodeFile(filePath, sizeOptions));
            VLog.d("WallPaperCompressUtils", "compress success.");
            return newWallpaperPath;
        }
        VLog.d("WallPaperCompressUtils", "no need compress.");
        // An image already within the screen bounds is used as it is, and no file is written.
        return filePath;
    }

    public static int calculateInSampleSize(int reqWidth, int reqHeight, String filePath) {
        Size size = ImageBlurHelper.getImageSize(filePath);
        int inSampleSize = 1;
        if (size.getHeight() > reqHeight || size.getWidth() > reqWidth) {
            int halfHeight = size.getHeight() / 2;
            int halfWidth = size.getWidth() / 2;
            // Double the sample size while both halved dimensions still exceed the requested size
            while (true) {
                // Doubling continues only while the next decode stays larger than the screen in
                // both dimensions. Example: a 3000 x 6000 image on a 1080 x 2400 screen gives
                // halves of 1500 x 3000. At factor 1 both halves exceed the screen, so the factor
                // becomes 2. Then 3000 / 2 = 1500 is not above 2400, so the loop stops at 2.
                if (halfHeight / inSampleSize > reqHeight && halfWidth / inSampleSize > reqWidth) {
                    inSampleSize *= 2;
                } else {
                    break;
                }
            }
        }
        return inSampleSize;
    }

    public static String saveCropImage(Bitmap bitmap) {
        XSpaceLog.logError("WallPaperCompressUtils", "saveCropImg ");
        // A null or recycled input returns an empty string, which callers receive in place of a
        // path.
        if (bitmap == null || bitmap.isRecycled()) {
            return "";
        }
        String filePath = XSpaceUtils.getRecordRootPath() + "/wallpaper";
        try {
            File parent = new File(filePath);
            if (!parent.exists()) {
                // The result of mkdirs is ignored here. The nested directory below is created and
                // checked separately.
                parent.mkdirs();
            }
        } catch (Exception ex2) {
            XSpaceLog.logError("WallPaperCompressUtils", "getFilePath error " + ex2.toString());
        }
        String dirPath = filePath + "/innerScreen/custom/wallpaper/";
        File parent2 = new File(dirPath);
        if (!parent2.exists()) {
            XSpaceLog.logError("WallPaperCompressUtils", "dir is not exists, mkdirs");
            boolean result = parent2.mkdirs();
            if (!result) {
                XSpaceLog.logError("WallPaperCompressUtils", "dir mkdirs error");
                // An empty string signals that the output directory could not be created.
                return "";
            }
        }
        String wallpaperPath = dirPath + "wallpaper.jpg";
        File file = new File(wallpaperPath);
        XSpaceLog.logDebug("WallPaperCompressUtils", "saveCropImgFile--file.path:" + file.getAbsolutePath());
        if (file.exists()) {
            XSpaceLog.logDebug("WallPaperCompressUtils", "crop file has exists");
            // There is one fixed output file, and it is deleted and recreated so that each save
            // replaces the previous wallpaper.
            file.delete();
            XSpaceLog.logDebug("WallPaperCompressUtils", "delete exists file");
        } else {
            XSpaceLog.logError("WallPaperCompressUtils", "crop file is not exists");
        }
        FileOutputStream fos = null;
        BufferedOutputStream bos = null;
        try {
            file.createNewFile();
            // Passing false for ownerOnly makes the file readable and writable by everyone, not
            // only by its owner.
            file.setReadable(true, false);
            file.setWritable(true, false);
            fos = new FileOutputStream(file);
            bos = new BufferedOutputStream(fos);
            Bitmap.CompressFormat compressFormat = Bitmap.CompressFormat.JPEG;
            // Quality 100 is the maximum JPEG quality, so any size reduction comes only from the
            // sample factor.
            bitmap.compress(compressFormat, 100, bos);
            bos.flush();
            XSpaceLog.logDebug("WallPaperCompressUtils", "saveCropImg end path:" + file.getAbsolutePath());
        } catch (Exception ex) {
            XSpaceLog.logError("WallPaperCompressUtils", "saveCropImg ex:" + ex.getMessage());
        } finally {
            CommonUtils.closeResource(bos);
            CommonUtils.closeResource(fos);
            // The bitmap is recycled here, so callers must not use it after this call.
            if (!bitmap.isRecycled()) {
                bitmap.recycle();
            }
        }
        // The path is returned whether or not the write inside the try block succeeded.
        return wallpaperPath;
    }
}
