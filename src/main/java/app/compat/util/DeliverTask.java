/*
 * Posted by LoadTask to a view; on the UI thread it passes the task's key and bitmap, possibly
 * null, to the callback.
 */
package app.compat.util;

import android.graphics.Bitmap;

class DeliverTask implements Runnable{
    final LoadTask loadTask;
    final Bitmap bitmap;

    DeliverTask(LoadTask loadTask, Bitmap bitmap) {
        this.loadTask = loadTask;
        this.bitmap = bitmap;
    }

    @Override
    public void run() {
        this.loadTask.callback.onIconLoaded(this.loadTask.key, this.bitmap);
    }
}
