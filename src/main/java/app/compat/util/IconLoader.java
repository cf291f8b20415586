/*
 * Loads icon bitmaps off the UI thread. loadIcon wraps each request in a LoadTask and runs it on a
 * shared fixed pool; the task builds the thumbnail and posts a DeliverTask back through the view,
 * so the callback runs on the UI thread. The LRU cache exists only after initMemoryCache and is
 * nulled by release. release also interrupts running loads, and the shut-down pool rejects any
 * later loadIcon call.
 */
package app.compat.util;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.util.LruCache;
import android.view.View;

import androidx.annotation.MainThread;
import androidx.annotation.Nullable;

import com.vivo.content.ImageUtil;
import com.vivo.xspace.XSpaceApp;

import app.filecleaner.FileIconUtils;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Loads APK thumbnails on a fixed pool sized to 3/4 of the cores (at least one), e.g. 8 cores gives 6 threads.
 */
public class IconLoader {
    Context context;
    Drawable defaultIcon;
    LruCache<String, BitmapDrawable> memoryCache;
    /**
     * Integer arithmetic: 3 cores gives 9/4 = 2 threads.
     */
    private final ExecutorService executor = Executors.newFixedThreadPool(Math.max(1, Runtime.getRuntime().availableProcessors()*3/4), ThreadPools.namedThreadFactory("AppIconLoader"));
    private final ImageUtil imageUtil = ImageUtil.getInstance(XSpaceApp.getAppContext());

    public IconLoader(Context context) {
        this.context = context;
        if (defaultIcon == null) {
            defaultIcon = context.getResources().getDrawable(FileIconUtils.getDefaultIcon(), null);
        }
    }

    public void release() {
        memoryCache = null;
        executor.shutdownNow();
    }

    public interface LoadCallback {
        @MainThread
        void onIconLoaded(String path, @Nullable Bitmap bitmap);
    }

    public void initMemoryCache() {
        // The budget is in KB: a 256 MB heap gives 262144 KB and a cache of 21845 KB.
        final int maxMemory = (int)(Runtime.getRuntime().maxMemory() / 1024);
        final int cacheSize = maxMemory / 12;
        memoryCache = new LruCache<String, BitmapDrawable>(cacheSize) {
            @Override
            protected int sizeOf(String key, BitmapDrawable value) {
                int size = value.getBitmap().getByteCount() / 1024;
                // Bitmaps under 1 KB still count as 1, so every entry uses part of the budget.
                return size == 0? 1: size;
            }
        };
    }

    public void loadIcon(String path, View view, LoadCallback callback) {
            executor.submit(new LoadTask(this, path, view, callback));
    }
}
