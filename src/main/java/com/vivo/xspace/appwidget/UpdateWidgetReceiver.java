/*
 * Routes four broadcast actions to WidgetUpdater. Face-detected redraws the file safe and security
 * settings widgets, file statistic and file type entrance redraw one widget each, and first
 * application calls the updater's general update. Any other action is only logged.
 */
package com.vivo.xspace.appwidget;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import app.compat.util.XSpaceLog;
import app.widget2.WidgetUpdater;

import com.vivo.xspace.common.data.utils.XSpaceSPUtils;

/**
 * Hands the app's widget actions to the matching WidgetUpdater method.
 */
public class UpdateWidgetReceiver extends BroadcastReceiver {
    private static final String TAG = "UpdateWidgetReceiver";

    @Override
    public void onReceive(Context context, Intent intent) {
        // A null action matches none of the branches, since each test calls equals on the
        // constant.
        String action = intent.getAction();
        XSpaceLog.logDebug(TAG, "onReceive: " + action);
        WidgetUpdater updater = WidgetUpdater.getInstance(context);
        if (XSpaceSPUtils.ACTION_FACE_DETECTED.equals(action)) {
            // Both widgets pick their click target from the face-detect setting.
            updater.updateFileSafeWidget(context);
            updater.updateSecuritySettingWidget(context);
        } else if ("com.vivo.xspace.action.FILE_STATISTIC_ACTION".equals(action)) {
            updater.updateFileStatisticsWidget(context);
        } else if ("com.vivo.xspace.action.FIRST_APPLICATION_ACTION".equals(action)) {
            updater.update(context);
        } else if ("com.vivo.xspace.action.FILE_TYPE_ENTRANCE_ACTION".equals(action)) {
            updater.updateFileSafeWidget(context);
        }
    }
}
