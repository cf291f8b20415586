/*
 * Opens the file manager's private-space entry in a fresh task and then closes itself. In
 * multi-window mode it first checks whether the file manager's safe-entry task is already running;
 * if it is, it finishes without launching a second copy.
 */
package com.vivo.xspace.ui.widget;

import android.app.ActivityManager;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;

import com.vivo.xspace.common.BaseActivity;

import java.util.List;

import vivo.util.VLog;

public class SecurityBoxActivity extends BaseActivity {
    /**
     * Scans at most ten running tasks. Before Android Q it returns false, so on those versions the
     * launch always happens.
     */
    private boolean isSafeBoxRunning() {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.Q) {
            return false;
        }

        ActivityManager activityManager =
                (ActivityManager) getSystemService(Context.ACTIVITY_SERVICE);
        List<ActivityManager.RunningTaskInfo> appTask = activityManager.getRunningTasks(10);
        for (ActivityManager.RunningTaskInfo task : appTask) {
            if (task.isRunning && task.baseActivity.getPackageName().equals("com.android.filemanager")
                    && task.baseActivity.getClassName().endsWith("SafeEntryMainActivity")) {
                return true;
            }
        }
        return false;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        if (isInMultiWindowMode() && isSafeBoxRunning()) {
            VLog.d("SecurityBoxActivity", "multi screen,security exist");
            finish();
        } else {
            VLog.d("SecurityBoxActivity", "SecurityBoxActivity");
            Intent intent = new Intent();
            intent.setAction("com.vivo.filemanager.intent.action.OPEN_XSPACE");
            intent.setPackage("com.android.filemanager");
            intent.putExtra("from", "com.vivo.xspace");
            intent.putExtra("jump_dest", "8");
            // NEW_TASK together with CLEAR_TASK replaces any existing task of the target, so it
            // opens on the requested page.
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);
            try {
                startActivity(intent);
            } catch (Exception e) {
                VLog.e("SecurityBoxActivity", e.toString());
            }
            // Finishes whether or not the launch succeeded; a failed start is only logged.
            finish();
        }
    }
}
