/*
 * Sends the user to the Tips app's help guide and then closes itself. In multi-window mode it
 * finishes without launching when a Tips guide task is already running; otherwise it sets up
 * TipsHelperUtils and jumps to the guide.
 */
package com.vivo.xspace.ui.widget;

import android.app.ActivityManager;
import android.content.Context;
import android.os.Build;
import android.os.Bundle;

import com.vivo.tipshelper.data.NetEnv;
import com.vivo.xspace.common.BaseActivity;

import java.util.List;

import app.compat.util.TipsHelperUtils;
import app.compat.util.EnvironmentUtils;

import vivo.util.VLog;

public class TipsActivity extends BaseActivity {
    /**
     * Scans at most ten running tasks for the Tips package with a base activity ending in
     * TipsHelpGuideActivity. Before Android Q it returns false, so the jump always happens there.
     */
    private boolean isTipsGuideRunning() {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.Q) {
            return false;
        }

        ActivityManager activityManager =
                (ActivityManager) getSystemService(Context.ACTIVITY_SERVICE);
        List<ActivityManager.RunningTaskInfo> appTask = activityManager.getRunningTasks(10);
        for (ActivityManager.RunningTaskInfo task : appTask) {
            if (task.isRunning && task.baseActivity.getPackageName().equals("com.vivo.Tips")
                    && task.baseActivity.getClassName().endsWith("TipsHelpGuideActivity")) {
                return true;
            }
        }
        return false;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        if (isInMultiWindowMode() && isTipsGuideRunning()) {
            VLog.d("TipsActivity", "multi screen,tips exist");
            finish();
        } else {
            VLog.d("TipsActivity", "TipsActivity");
            // The helper is initialized and its run environment set to ENV_USER before the jump.
            // The jump passes 1 when isFirstRom141Project is true and 2 otherwise.
            TipsHelperUtils.initTipsHelper(this);
            TipsHelperUtils.setRunEnv(NetEnv.ENV_USER);
            if(EnvironmentUtils.isFirstRom141Project()){
                TipsHelperUtils.jumpToTips(this, 1, false);
            }else {
                TipsHelperUtils.jumpToTips(TipsActivity.this, 2, false);
            }
            finish();
        }
    }
}
