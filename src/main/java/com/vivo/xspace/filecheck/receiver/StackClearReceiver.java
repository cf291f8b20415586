/*
 * Handles the exit-page broadcast by finishing every activity held in SecureSettings.activityStack
 * and emptying that list. Depending on two boolean extras, it then schedules an app exit and
 * process kill after 500 ms, and a reset of the launcher status to 0 after 2000 ms. Other actions
 * are only logged. Any exception raised during handling is logged rather than thrown.
 */
package com.vivo.xspace.filecheck.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.text.TextUtils;

import com.vivo.xspace.XSpaceApp;

import app.compat.util.EnvironmentUtils;
import app.compat.util.XSpaceLog;
import app.compat.util.SecureSettings;

import vivo.util.VLog;

public class StackClearReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        String action = intent.getAction();
        VLog.i("StackClearReceiver", "action ==> " + action);
        try {
            if (TextUtils.equals("com.vivo.xspace.action.EXIT_XSPACE_PAGE", action)) {
                // Each activity is finished before the list is cleared, so none stays open or
                // stays in the stack.
                for (int i = 0; i < SecureSettings.activityStack.size(); i++) {
                    SecureSettings.activityStack.get(i).finish();
                }
                SecureSettings.activityStack.clear();

                if (intent.getBooleanExtra("extra_exit_xspace", false)) {
                    // Handler() binds to the calling thread's Looper, so the delayed task runs on
                    // the thread that received the broadcast.
                    new Handler().postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            XSpaceApp.exitApp();
                            XSpaceLog.logInfo("StackClearReceiver", "kill main process for recent-card-close.");
                            // Terminates the process with status 0, after the app-level exit call
                            // and the log entry.
                            System.exit(0);
                        }
                    }, 500);
                }

                if (intent.getBooleanExtra("extra_reset_xspace_status", false)) {
                    new Handler().postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            // Uses the application context because this task runs after onReceive
                            // has returned.
                            EnvironmentUtils.setLauncherStatus(context.getApplicationContext(), 0);
                            XSpaceLog.logInfo("StackClearReceiver", "reset xspace status.");
                        }
                    }, 2000);
                }
            }
        } catch (Exception e) {
            XSpaceLog.logError("StackClearReceiver", "onReceive error:" + e.toString());
        }
    }
}
