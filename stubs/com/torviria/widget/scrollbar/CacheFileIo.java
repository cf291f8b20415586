// Stand-in for the vendor scroll-bar library's static helpers, known only under the placeholder name
// com.torviria.widget.scrollbar.CacheFileIo (not on Maven Central): colour test, debug log, and the
// thumb drawables.
package com.torviria.widget.scrollbar;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.graphics.drawable.InsetDrawable;
import android.util.Log;
import android.view.View;

public class CacheFileIo {
    private static final boolean DEBUG = Log.isLoggable("VFastScroller", Log.DEBUG);

    /** True when the colour's lightness (0..100) is below the limit, so white text reads on it. */
    public static boolean i(int color, int limit) {
        float[] hsl = new float[3];
        androidx.core.graphics.ColorUtils.colorToHSL(color, hsl);
        return hsl[2] * 100 < limit;
    }

    /** A debug log line. */
    public static void l(String tag, String msg) {
        if (DEBUG) {
            Log.d(tag, msg);
        }
    }

    /** The drawable drawn mirrored left to right, for right-to-left layouts. */
    public static BitmapDrawable g(Context context, Drawable drawable) {
        int w = Math.max(1, drawable.getIntrinsicWidth());
        int h = Math.max(1, drawable.getIntrinsicHeight());
        Bitmap bitmap = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        Matrix mirror = new Matrix();
        mirror.setScale(-1, 1, w / 2f, h / 2f);
        canvas.concat(mirror);
        drawable.setBounds(0, 0, w, h);
        drawable.draw(canvas);
        return new BitmapDrawable(context.getResources(), bitmap);
    }

    /**
     * The scroll bar: a rounded bar of the colour, 3 dp wide inside a 10 dp touch column, kept to
     * the column's outer edge (right, or left for a right-to-left direction).
     */
    public static Drawable h(Context context, int direction, int color) {
        float density = context.getResources().getDisplayMetrics().density;
        int barWidth = Math.round(3 * density);
        int columnWidth = Math.round(10 * density);
        GradientDrawable bar = new GradientDrawable();
        bar.setColor(color);
        bar.setCornerRadius(barWidth / 2f);
        bar.setSize(barWidth, Math.round(48 * density));
        int gap = columnWidth - barWidth - Math.round(2 * density);
        int edge = Math.round(2 * density);
        boolean rtl = direction == View.LAYOUT_DIRECTION_RTL;
        return new InsetDrawable(bar, rtl ? edge : gap, 0, rtl ? gap : edge, 0);
    }

    static int alpha(int color, float alpha) {
        return Color.argb(Math.round(255 * alpha), Color.red(color), Color.green(color), Color.blue(color));
    }
}
