package app.filecleaner;

/**
 * <p>Description: 删除文件异步任务的监听</p>
 */
public interface DeleteProgressListener {
    /**
     * onDeleteStart and onFinish run on the main thread; onProgress runs on the background thread.
     */
    public int onDeleteStart();

    public int onProgress(int totalCount, int currentCount, String name);

    public int onFinish(int deletedCount);
}
