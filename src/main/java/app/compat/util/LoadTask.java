/*
 * Runs on the IconLoader pool. It builds the APK thumbnail for the path key from the loader's
 * context and default icon, then posts delivery to the view so the callback runs on the UI thread.
 */
package app.compat.util;

import android.graphics.Bitmap;
import android.view.View;

import app.filecleaner.ThumbnailUtils;

class LoadTask implements Runnable {
    final IconLoader iconLoader;
    final String key;
    final View view;
    final IconLoader.LoadCallback callback;

    LoadTask(IconLoader iconLoader, String key, View view, IconLoader.LoadCallback callback) {
        this.iconLoader = iconLoader;
        this.key = key;
        this.view = view;
        this.callback = callback;
    }

    @Override
    public void run() {
        final Bitmap bitmap = ThumbnailUtils.getApkThumbnail(iconLoader.context,
                iconLoader.defaultIcon, this.key);
        view.post(new DeliverTask(this, bitmap));
    }
}
