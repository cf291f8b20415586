/*
 * Deletes a list of file entries off the main thread. onPreExecute notifies the listener and then
 * sets the static deleting flag. doInBackground deletes the entries one by one, polls the stop
 * flag and reports each success. onPostExecute reports the success count and then clears the flag.
 */
package app.filecleaner;

import android.text.TextUtils;

import com.vivo.xspace.common.data.utils.VCodeEventUtils;
import com.vivo.xspace.filecheck.data.FileEntity.ItemEntity;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import app.compat.util.FfpmReporter;
import app.compat.util.XSpaceLog;
import vivo.util.VLog;

/**
 * <p>Description: 删除文件异步任务</p>
 */
public class DeleteFileTask extends BaseTask<Boolean> {

    private List<ItemEntity> files = null;

    private int deletedCount = 0;

    private int totalCount = 0;

    /**
     * Shared by all instances; true from just after onDeleteStart until onPostExecute has called
     * onFinish.
     */
    public static volatile boolean deleting = false;

    private String sourceTag;

    private List<String> deletedPaths = new ArrayList<>();

    private DeleteProgressListener listener = null;

    public DeleteFileTask(List<ItemEntity> files, String fromSourceTag) {
        this.files = files;
        deletedPaths.clear();
        this.sourceTag = fromSourceTag;
    }

    /**
     * Returns the path only when the file existed and delete() succeeded, and only a success
     * updates deletedCount and deletedPaths. A null item, a missing file, a failed delete or any
     * exception yields null.
     */
    private String deleteFile(ItemEntity item) {
        if (item == null){
            return null;
        }
        String path = null;
        try {
            path = item.path;

            File file = new File(path);
            boolean ret = false;
            if (file.exists()) {
                ret = file.delete();
            }
            if (ret) {
                deletedCount++;
                deletedPaths.add(path);
                FileScanHelper.deleteMediaData(path);
            } else {
                path = null;
                XSpaceLog.logInfo("DeleteFileTask", "==deleteSafeFile failed=====");
            }
        } catch (Exception e) {
            path = null;
            XSpaceLog.logErrorWithCause("DeleteFileTask", "==deleteSafeFile failed =====", e);
            FfpmReporter.recordEvent(2, 1, "10113_6", VLog.getStackTraceString(e));
        }
        return path;
    }

    @Override
    protected Boolean doInBackground(Void... params) {
        XSpaceLog.logDebug("DeleteFileTask", "=======doInBackground========");
        // A null or empty list returns false at once, yet both the pre- and post-execute steps
        // still run, so the listener sees onFinish(0).
        if (files != null && files.size() > 0) {
            int processCount = 0;
            for (ItemEntity f : files) {
                // Checked before each entry: after a stop the remaining files stay untouched, and
                // onPostExecute still reports the count so far.
                if (isStopped()) {
                    return false;
                }
                String deletedPath = deleteFile(f);
                // processCount rises only on successful deletes. For three files where the second
                // fails, the listener gets (3, 1, first path) and then (3, 2, third path), on the
                // background thread.
                if (listener != null && TextUtils.isEmpty(deletedPath) == false) {
                    listener.onProgress(files.size(), ++processCount, deletedPath);
                }
                if (!TextUtils.isEmpty(deletedPath)){
                    VCodeEventUtils.reportFileDelete(f);
                }
            }
            // work() in BaseTask returns null, so a full pass ends with a null result.
            return super.work(params);
        } else {
            return false;
        }
    }

    @Override
    protected void onPostExecute(Boolean aBoolean) {
        XSpaceLog.logDebug("DeleteFileTask", "=======onPostExecute========mDeleting=" + deleting);
        if (listener != null) {
            this.listener.onFinish(deletedCount);
        }
        XSpaceLog.logDebug("DeleteFileTask", "=======fail delete num========" + (totalCount - deletedCount));
        super.onPostExecute(aBoolean);
        deleting = false;
    }

    @Override
    protected void onPreExecute() {
        XSpaceLog.logDebug("DeleteFileTask", "=======onPreExecute======== mDeleting=" + deleting);
        if (listener != null) {
            listener.onDeleteStart();
        }
        deletedCount = 0;
        if (files != null) {
            totalCount = files.size();
        }

        super.onPreExecute();
        // Set after onDeleteStart, so onDeleteStart sees the previous value.
        deleting = true;
    }

    public void clearListener() {
        this.listener = null;
    }

    public void setListener(DeleteProgressListener listener) {
        this.listener = listener;
    }

}
