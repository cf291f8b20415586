/*
 * Produces a cropped PNG copy of a wallpaper bitmap, sized to the display whose unique id is
 * "local:secondary". On first use, initDisplaySize finds that display by reflection and caches its
 * logical width and height in static fields; until that succeeds, saveCroppedBitmap does nothing.
 * The bitmap is scaled so its height equals the cached height. A horizontal window of the cached
 * width is then chosen by the crop mode, and the result is written under the given name with a
 * "_fold" suffix.
 */
package app.compat.util;

import android.content.Context;
import android.graphics.Bitmap;
import android.hardware.display.DisplayManager;
import android.os.Build;
import android.view.Display;
import android.view.DisplayInfo;

import com.vivo.xspace.XSpaceApp;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.lang.reflect.Method;

import libcore.io.IoUtils;

import vivo.util.VLog;

public class CropUtil {

    /**
     * -1 marks the size as not yet resolved. Both fields are set together once a matching display
     * is found.
     */
    private static int cropWidth = -1;

    private static int cropHeight = -1;

    /**
     * 将bitmap 裁剪区域形成新的文件
     * @param xml xml目录
     * @param wallpaperBmp 壁纸名称
     * @param crop 裁剪规则
     */
    public static void saveCroppedBitmap(String xml, String wallpaperBmp, int crop,
                                          Bitmap bitmap) {
        if (bitmap == null) {
            return;
        }

        // The lookup is retried on every call until a matching display is found, so each call
        // without a match scans all displays again.
        if (cropHeight == -1 || cropWidth == -1) {
            initDisplaySize();
            if (cropHeight == -1 || cropWidth == -1) {
                return;
            }
        }

        BufferedOutputStream bos = null;
        FileOutputStream fos = null;
        int bitmapWidth = bitmap.getWidth();
        int bitmapHeight = bitmap.getHeight();
        // Scaling keeps the aspect ratio. For example, a 2000x1000 bitmap with a 900-pixel target
        // height scales by 0.9 to 1800x900.
        float scale = cropHeight * 1.0f / bitmapHeight;
        Bitmap scaleBitmap =
                Bitmap.createScaledBitmap(bitmap, (int) (bitmapWidth * scale), cropHeight, true);

        scaleBitmap.getWidth();
        scaleBitmap.getHeight();
        int widthStart = 0;
        int widthEnd = cropWidth;
        // Crop modes: 1 keeps the left edge, 2 the right edge, and 3 ends the window at the
        // horizontal middle. 4 starts at the left and widens to up to two display widths, and 5
        // starts at the middle. 0 or any other value centres the window.
        if (crop != 0) {
            if (crop == 1) {
                widthStart = 0;
            } else if (crop == 2) {
                if (scaleBitmap.getWidth() < cropWidth) {
                    widthStart = 0;
                } else {
                    // With the 1800-pixel example and a 700-pixel target width, mode 2 starts at
                    // 1100, so the window covers the last 700 columns.
                    widthStart = scaleBitmap.getWidth() - cropWidth;
                }
            } else if (crop == 3) {
                int bitmapLogicalWidth = scaleBitmap.getWidth();
                if (bitmapLogicalWidth / 2 > cropWidth) {
                    widthStart = bitmapLogicalWidth / 2 - cropWidth;
                } else {
                    widthStart = 0;
                }
            } else if (crop == 4) {
                int bitmapLogicalWidth = scaleBitmap.getWidth();
                if (bitmapLogicalWidth > 2 * cropWidth) {
                    widthEnd = 2 * cropWidth;
                } else {
                    widthEnd = bitmapLogicalWidth;
                }
            } else if (crop == 5) {
                int bitmapLogicalWidth = scaleBitmap.getWidth();
                if (bitmapLogicalWidth > cropWidth) {
                    widthStart = bitmapLogicalWidth / 2;
                }
            } else if (scaleBitmap.getWidth() > cropWidth) {
                int bitmapLogicalWidth = scaleBitmap.getWidth();
                // Centring example: (1800 - 700) / 2 = 550, giving columns 550 to 1249.
                widthStart = (bitmapLogicalWidth - cropWidth) / 2;
            }
        } else if (scaleBitmap.getWidth() > cropWidth) {
            int bitmapLogicalWidth = scaleBitmap.getWidth();
            widthStart = (bitmapLogicalWidth - cropWidth) / 2;
        }

        //截取 裁剪后的图片
        Bitmap cropBitmap = Bitmap.createBitmap(scaleBitmap, widthStart, 0,
                (widthStart + widthEnd) > scaleBitmap.getWidth() ? scaleBitmap.getWidth() - widthStart : widthEnd,  //IndexOutOfBoundsException: Subset not within the bounds of the input slice 兼容处理，避免超过bitmap行
                cropHeight);

        try {
            // The output file is the wallpaper name plus "_fold", inside the xml directory.
            // FileOutputStream overwrites any existing file there.
            fos = new FileOutputStream(
                    new File(xml, wallpaperBmp + "_fold"));
            bos = new BufferedOutputStream(fos, 32 * 1024);
            cropBitmap.compress(Bitmap.CompressFormat.PNG, 100, bos);
            bos.flush();
        } catch (Exception e) {
            // write failures are ignored
        } finally {
            // Closing the buffered stream also closes the file stream. The second close therefore
            // matters only when the buffered stream was never created.
            IoUtils.closeQuietly(bos);
            IoUtils.closeQuietly(fos);
        }
    }

    //获取裁剪目标大小
    private static void initDisplaySize() {
        // On API 33 and later, this category string also returns disabled displays, so a display
        // that is currently disabled can still be matched.
        DisplayManager displayManager = (DisplayManager) XSpaceApp.getAppContext().getSystemService(Context.DISPLAY_SERVICE);
        Display[] displays;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            displays = displayManager.getDisplays("android.hardware.display.category.ALL_INCLUDING_DISABLED");
        } else {
            displays = displayManager.getDisplays();
        }
        XSpaceLog.logDebug(TAG, "display-size:" + displays.length);
        // Each display is checked on its own. A reflection failure on one is logged and reported,
        // and the loop moves on; the first match ends the scan.
        for (Display display : displays) {
            try {
                Method getUniqueId = ReflectionUtils.findAccessibleMethod(Class.forName("android.view.Display"), "getUniqueId");
                String result = (String) getUniqueId.invoke(display);
                XSpaceLog.logDebug(TAG, "current-display-uniqueId:" + result);
                if ("local:secondary".equals(result)) {
                    DisplayInfo displayInfo = new DisplayInfo();
                    Method getDisplayInfo = ReflectionUtils.findAccessibleMethod(Class.forName("android.view.Display"), "getDisplayInfo", DisplayInfo.class);
                    getDisplayInfo.invoke(display, displayInfo);
                    cropWidth = displayInfo.logicalWidth;
                    cropHeight = displayInfo.logicalHeight;
                    break;
                }
            } catch (Exception e) {
                XSpaceLog.logError(TAG, "getUniqueId exception, e = " + e.getMessage());
                FfpmReporter.recordEvent(2, 1, "10113_1", "getUniqueId exception, e = " + VLog.getStackTraceString(e));
            }
        }
    }

    private static final String TAG = "CropUtil";
}
