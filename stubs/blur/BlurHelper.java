// Stand-in for the vendor blur library's background helper blur.BlurHelper (not on Maven Central).
// show() blurs the current wallpaper on a worker thread (scaled down, box blur) and hands the
// bitmap to the callback; the callback gets null when no wallpaper can be read.
package blur;

import android.app.WallpaperManager;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.util.Log;

public class BlurHelper {
    private static final String TAG = "BlurHelper";

    public interface Callback {
        void onBlurGet(Bitmap bitmap);
    }

    private final Context context;
    private final Callback callback;
    private BlurConfig config = new BlurConfig();

    public BlurHelper(Context context, Callback callback) {
        this.context = context.getApplicationContext() != null ? context.getApplicationContext() : context;
        this.callback = callback;
    }

    public void setConfig(BlurConfig config) {
        if (config != null) {
            this.config = config;
        }
    }

    public void show() {
        new Thread(new Runnable() {
            @Override
            public void run() {
                Bitmap result = null;
                try {
                    Drawable wallpaper = WallpaperManager.getInstance(context).getDrawable();
                    if (wallpaper != null) {
                        result = blur(toScaledBitmap(wallpaper), config.radius);
                    }
                } catch (Exception e) {
                    Log.w(TAG, "wallpaper not readable: " + e);
                }
                if (callback != null) {
                    callback.onBlurGet(result);
                }
            }
        }, "blur-helper").start();
    }

    private Bitmap toScaledBitmap(Drawable drawable) {
        int w = Math.max(1, (int) (Math.max(1, drawable.getIntrinsicWidth()) * config.scale));
        int h = Math.max(1, (int) (Math.max(1, drawable.getIntrinsicHeight()) * config.scale));
        if (drawable instanceof BitmapDrawable && ((BitmapDrawable) drawable).getBitmap() != null) {
            return Bitmap.createScaledBitmap(((BitmapDrawable) drawable).getBitmap(), w, h, true);
        }
        Bitmap bitmap = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        drawable.setBounds(0, 0, w, h);
        drawable.draw(canvas);
        return bitmap;
    }

    /** Two-pass box blur (horizontal, then vertical) of the given radius. */
    private static Bitmap blur(Bitmap src, int radius) {
        int w = src.getWidth();
        int h = src.getHeight();
        int[] in = new int[w * h];
        int[] out = new int[w * h];
        src.getPixels(in, 0, w, 0, 0, w, h);
        boxPass(in, out, w, h, radius, true);
        boxPass(out, in, w, h, radius, false);
        Bitmap result = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
        result.setPixels(in, 0, w, 0, 0, w, h);
        return result;
    }

    private static void boxPass(int[] in, int[] out, int w, int h, int r, boolean horizontal) {
        int lines = horizontal ? h : w;
        int len = horizontal ? w : h;
        for (int line = 0; line < lines; line++) {
            for (int i = 0; i < len; i++) {
                int a = 0, red = 0, g = 0, b = 0, n = 0;
                for (int k = Math.max(0, i - r); k <= Math.min(len - 1, i + r); k++) {
                    int p = horizontal ? in[line * w + k] : in[k * w + line];
                    a += p >>> 24;
                    red += (p >> 16) & 0xff;
                    g += (p >> 8) & 0xff;
                    b += p & 0xff;
                    n++;
                }
                int idx = horizontal ? line * w + i : i * w + line;
                out[idx] = ((a / n) << 24) | ((red / n) << 16) | ((g / n) << 8) | (b / n);
            }
        }
    }
}
