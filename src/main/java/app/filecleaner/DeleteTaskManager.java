/*
 * Keeps one current delete task, fed by a single listener. Starting a new delete flags the
 * previous task to stop without waiting for it. cancel() also detaches the listener, so later
 * progress and finish callbacks from that task are skipped.
 */
package app.filecleaner;

import com.vivo.xspace.filecheck.data.FileEntity.ItemEntity;

import java.util.List;

public class DeleteTaskManager {

    private DeleteProgressListener listener;

    private DeleteFileTask task;

    public DeleteTaskManager(DeleteProgressListener dpl) {
        listener = dpl;
    }

    public void stop() {
        if (task != null) {
            task.setStopped(true);
        }
    }

    public void cancel() {
        if (task != null) {
            task.stop();
            task.clearListener();
        }
    }

    public void startDelete(List<ItemEntity> files, String fromSourceTag) {
        if (task != null) {
            task.stop();
        }
        task = new DeleteFileTask(files, fromSourceTag);
        task.setListener(listener);
        task.start();
    }

}
