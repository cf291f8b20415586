package aidl;

import android.os.Bundle;
import android.os.RemoteCallback;

/**
 * Move-in/out notifications: start() shows a progress notification and returns its key,
 * updateProgress() and complete() address it by that key. Callback is the implementation base
 * (XSpaceMoveInOutNotificationManager); MoveInOutNotifier calls it.
 */
public interface NotifyManager {
    String start(int totalCount, int doneCount, String notifyTitle, String progressText, String from,
                 int locationType, int moveInOrOut, Bundle extras);

    void updateProgress(String notifyKey, int totalCount, int doneCount, String notifyTitle,
                        String progressText, Bundle extras);

    void complete(String notifyKey, int successCount, int failCount, String resultText, Bundle extras);

    boolean checkPermission(Bundle extra);

    void requestPermission(RemoteCallback permissionResult);

    abstract class Callback implements NotifyManager {
    }
}
