/*
 * Builds icon bitmaps for apk files on disk. getApkThumbnail loads the apk's own icon through a
 * separate Resources object. scaleDrawable rescales that icon toward a reference size when the two
 * differ more than fivefold, drawing it through drawableToBitmap. The icon is then passed to
 * ImageBlurHelper, which produces the returned bitmap.
 */
package app.filecleaner;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.res.AssetManager;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;

import java.lang.reflect.Method;

import app.compat.util.XSpaceLog;

/**
 * <p>Description: 缩略图工具类</p>
 */
public class ThumbnailUtils {

    /**
     * Renders at the intrinsic size, using RGB_565 only for drawables that report themselves
     * opaque and ARGB_8888 otherwise. A drawable without a positive intrinsic size makes
     * createBitmap throw.
     */
    public static android.graphics.Bitmap drawableToBitmap(android.graphics.drawable.Drawable drawable) {
        android.graphics.Bitmap bitmap = null;

        int w = drawable.getIntrinsicWidth();
        int h = drawable.getIntrinsicHeight();

        android.graphics.Bitmap.Config config = drawable.getOpacity() != android.graphics.PixelFormat.OPAQUE ? android.graphics.Bitmap.Config.ARGB_8888 : android.graphics.Bitmap.Config.RGB_565;

        bitmap = android.graphics.Bitmap.createBitmap(w, h, config);
        android.graphics.Canvas canvas = new android.graphics.Canvas(bitmap);
        drawable.setBounds(0, 0, w, h);
        drawable.draw(canvas);
        return bitmap;
    }

    /**
     * Loads the icon of an apk file, rescaled relative to the size of the given drawable.
     * Returns null on failure.
     *
     * @param context context
     * @param fallbackDrawable drawable whose size the icon is compared with
     * @param apkPath path to the apk
     * @return the icon bitmap
     */
    public static Bitmap getApkThumbnail(
            Context context,
            Drawable fallbackDrawable,
            String apkPath) {
        Drawable drawable = null;
        Bitmap result = null;
        // A missing package, missing application info or an icon id of 0 skips the loading and
        // returns null.
        PackageInfo packageInfo = context.getPackageManager().getPackageArchiveInfo(apkPath, 0);
        if (packageInfo != null && packageInfo.applicationInfo != null
                && packageInfo.applicationInfo.icon != 0) {

            final Resources res = context.getResources();
            AssetManager assetManager = null;
            try {
                // addAssetPath is reached by reflection to point a fresh AssetManager at the apk,
                // so the icon id resolves against the apk's own resources. Any reflective or
                // resource failure lands in the Throwable catch and gives null.
                assetManager = AssetManager.class.newInstance();
                Method method = assetManager.getClass().getMethod("addAssetPath", String.class);
                method.invoke(assetManager, apkPath);

                // Using the host's display metrics and configuration selects the icon variant for
                // this device's density.
                Resources apkResources = new Resources(assetManager, res.getDisplayMetrics(),
                        res.getConfiguration());

                drawable = apkResources.getDrawable(packageInfo.applicationInfo.icon, null);
                if (fallbackDrawable != null && drawable != null) {
                    // Only the reference drawable's intrinsic size is used here.
                    drawable = scaleDrawable(drawable, fallbackDrawable.getIntrinsicWidth(),
                            fallbackDrawable.getIntrinsicHeight(), context);
                }
                if (drawable != null) {
                    result = ImageBlurHelper.getInstance(context).makeBackground(
                            drawable, context);
                }

            } catch (Throwable e) {
                XSpaceLog.logError("ApkThumbnailUtils",
                        "getApkThumbnail error = " + e.getMessage());
            } finally {
                if (assetManager != null) {
                    assetManager.close();
                }
            }
        }
        return result;
    }

    public static Drawable scaleDrawable(Drawable drawable, int w, int h, Context context) {
        if (context == null) {
            return drawable;
        }

        try {
            int width = drawable.getIntrinsicWidth();
            int height = drawable.getIntrinsicHeight();
            android.graphics.Matrix matrix = new android.graphics.Matrix();
            float widthRatio = ((float) w) / width;
            float heightRatio = ((float) h) / height;
            // Only rescale when the size differs by more than a factor of five
            if (widthRatio <= 5 && widthRatio >= 0.2 && heightRatio <= 5 && heightRatio >= 0.2) {
                return drawable;
            }

            android.graphics.Bitmap temp = drawableToBitmap(drawable);
            matrix.postScale(widthRatio, heightRatio);
            // Scales the whole source rectangle by the two ratios. The intermediate bitmap is then
            // recycled, since only the scaled copy is wrapped and returned.
            android.graphics.Bitmap bitmap = android.graphics.Bitmap.createBitmap(temp, 0, 0, width, height, matrix, true);

            if (temp != null && !temp.isRecycled()) {
                temp.recycle();
            }

            drawable = new android.graphics.drawable.BitmapDrawable(context.getResources(), bitmap);
        } catch (Exception e) {
            // 失败就原样返回吧
        }

        return drawable;
    }
}
