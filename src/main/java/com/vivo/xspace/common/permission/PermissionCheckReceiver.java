/*
 * Handles broadcasts that push network firewall rules, add or remove restrictions on hidden apps,
 * do boot-time setup, save the list of running hidden apps, and kill a hidden app that is running.
 * Some actions work inline on the receiving thread; the rest are queued on one shared
 * single-thread executor. A static counter is raised before each unit of work and lowered after
 * it. Each queued task then posts a message so exitIfIdle runs on the handler's thread and kills
 * the whole process once the counter reads zero. Exceptions on the receiving thread are logged and
 * reported.
 */
package com.vivo.xspace.common.permission;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Handler;
import android.os.Message;
import android.provider.Settings;
import android.text.TextUtils;

import androidx.annotation.RequiresApi;

import com.vivo.xspace.XSpaceApp;
import com.vivo.xspace.common.data.utils.PermissionUtils;
import com.vivo.xspace.common.data.utils.XSpaceSPUtils;
import com.vivo.xspace.common.data.utils.XSpaceUtils;

import net.weldavik.NetUtils;
import app.compat.util.CloneAppHelper;
import app.compat.util.EnvironmentUtils;
import app.compat.util.FfpmReporter;
import app.compat.util.PackageManagerCompat;
import app.compat.util.ThreadPools;
import app.compat.util.XSpaceLog;
import nordezo.NordeZoUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.atomic.AtomicInteger;

import vivo.util.VLog;

public class PermissionCheckReceiver extends BroadcastReceiver {

    private static final String TAG = "PermissionCheckReceiver";
    /**
     * Counts tasks submitted or running and not yet finished. It is static so all receiver
     * instances in the process share it.
     */
    private static AtomicInteger taskCount = new AtomicInteger(0);
    /**
     * A single worker runs queued tasks one at a time in submission order, so the counter only
     * reaches zero after the queue has drained.
     */
    private static ExecutorService executor = Executors.newSingleThreadExecutor(ThreadPools.namedThreadFactory("PermissionCheckReceiver#onReceive"));
    private static final int MSG_EXIT_TASK_IDLE = 1;
    /**
     * Created per receiver instance on the constructing thread's looper; tasks remove any pending
     * exit message before sending a new one, so a burst of completions causes one idle check.
     */
    private Handler mainHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            VLog.d(TAG, "handleMessage message type:" + msg.what);
            switch (msg.what) {
                case MSG_EXIT_TASK_IDLE:
                    exitIfIdle();
                    break;
                default:
                    break;
            }
        }
    };

    /**
     * The process is killed only when no counted work remains. For example, with two tasks queued,
     * the first completion sees 1 and returns, and the second sees 0 and kills the process.
     */
    private void exitIfIdle() {
        int pendingTasks = taskCount.get();
        VLog.d(TAG, " taskCount:" + pendingTasks);
        if (pendingTasks == 0) {
            VLog.i(TAG, "Receiver done-exit.");
            android.os.Process.killProcess(android.os.Process.myPid());
        }
    }

    @Override
    public void onReceive(final Context context, Intent intent) {
        String action = intent.getAction();
        VLog.i(TAG, "action ==> " + action);
        try {
            if (TextUtils.equals("com.vivo.xspace.action.PERMISSION_CHECK_NETWORK", action)) {
                final boolean wifiSwitchOn = intent.getBooleanExtra("wifi_switch_on", false);
                final boolean dataSwitchOn = intent.getBooleanExtra("data_switch_on", false);
                // A switch counts as changed only when its changed flag is absent or true and its
                // state extra is present. For example, an intent carrying only data_switch_on=true
                // gives dataChanged true and wlanChanged false.
                final boolean wlanChanged = intent.getBooleanExtra("wifi_switch_changed", true)
                        && intent.hasExtra("wifi_switch_on");
                final boolean dataChanged = intent.getBooleanExtra("data_switch_changed", true)
                        && intent.hasExtra("data_switch_on");
                // -10000 marks "no specific uid" and selects the path that sends rules for all
                // apps on the executor.
                final int uid = intent.getIntExtra("net_state_changed_uid", -10000);
                final boolean removeNetForbid = intent.hasExtra("remove_net_forbid")
                        && intent.getBooleanExtra("remove_net_forbid", false);
                final int[] removeNetForbidUids = intent.hasExtra("remove_net_forbid_uids")
                        ? intent.getIntArrayExtra("remove_net_forbid_uids") : new int[0];
                XSpaceLog.logDebug(TAG, "isWlanChanged:" + wlanChanged + " ,wlan :" + wifiSwitchOn + " ,isDataChanged:" + dataChanged + " ,data:"
                        + ((dataSwitchOn) + " ,uid:" + uid + " ,remove:" + removeNetForbid + " ,uids:" + removeNetForbidUids.toString()));

                // Clearing the forbid list runs inline; the counter is raised and lowered around
                // it so exitIfIdle only kills the process when no executor task is still queued or
                // running.
                if (removeNetForbid) {
                    taskCount.incrementAndGet();
                    PermissionUtils.sendFirewallUids(context, removeNetForbidUids);
                    taskCount.decrementAndGet();
                    exitIfIdle();
                } else if (uid == -10000) {
                    taskCount.incrementAndGet();
                    executor.submit(new Runnable() {
                        @Override
                        public void run() {
                            PermissionUtils.sendFirewallRules(context, wlanChanged, wifiSwitchOn, dataChanged, dataSwitchOn);
                            taskCount.decrementAndGet();
                            mainHandler.removeMessages(MSG_EXIT_TASK_IDLE);
                            mainHandler.sendEmptyMessage(MSG_EXIT_TASK_IDLE);
                        }
                    });
                } else {
                    // The single-uid update also runs inline and then checks for idle directly,
                    // without going through the handler.
                    taskCount.incrementAndGet();
                    PermissionUtils.sendFirewallForUid(context, uid, wlanChanged, wifiSwitchOn, dataChanged, dataSwitchOn);
                    taskCount.decrementAndGet();
                    exitIfIdle();
                }
            } else if (TextUtils.equals("com.vivo.xspace.action.HANDLE_HIDE_APP_RESTRICT", action)) {
                // Looks up every hidden app's uid and adds a restriction for each by package name
                // and clone flag; an empty uid list does nothing.
                taskCount.incrementAndGet();
                executor.submit(new Runnable() {
                    @Override
                    public void run() {
                        int[] uids = PermissionUtils.getHideAppUids(context);
                        if (uids.length > 0) {
                            for (int i = 0; i < uids.length; i++) {
                                PermissionUtils.addRestrict(CloneAppHelper.getPackageByUid(uids[i]), CloneAppHelper.isCloneUid(uids[i]));
                            }
                        }
                        taskCount.decrementAndGet();
                        mainHandler.removeMessages(MSG_EXIT_TASK_IDLE);
                        mainHandler.sendEmptyMessage(MSG_EXIT_TASK_IDLE);
                    }
                });
            } else if (TextUtils.equals("com.vivo.xspace.action.HANDLE_HIDE_APP_DATA_RESTRICT", action)) {
                // Without the extra the default is to enable, which adds restrictions; false
                // removes them. Observers of the data-restrict status URI are notified even when
                // no hidden apps exist.
                final boolean enable = intent.getBooleanExtra("HANDLE_HIDE_APP_DATA_RESTRICT_ENABLE", true);
                taskCount.incrementAndGet();
                executor.submit(new Runnable() {
                    @Override
                    @RequiresApi(api = Build.VERSION_CODES.R)
                    public void run() {
                        try {
                            int[] uids = PermissionUtils.getHideAppUids(context);
                            if (uids.length > 0) {
                                if (enable) {
                                    for (int i = 0; i < uids.length; i++) {
                                        PermissionUtils.addRestrict(CloneAppHelper.getPackageByUid(uids[i]), CloneAppHelper.isCloneUid(uids[i]));
                                    }
                                } else {
                                    for (int i = 0; i < uids.length; i++) {
                                        PermissionUtils.removeRestrict(CloneAppHelper.getPackageByUid(uids[i]), CloneAppHelper.isCloneUid(uids[i]));
                                    }
                                }
                            }
                            XSpaceApp.getAppContext().getContentResolver().notifyChange(
                                XSpaceUtils.dataRestrictStatusUri, null, 32768);
                        } catch (Exception e) {
                            XSpaceLog.logError(TAG, "handle hidden-app data restrict error:" + e.toString());
                        }
                        taskCount.decrementAndGet();
                        mainHandler.removeMessages(MSG_EXIT_TASK_IDLE);
                        mainHandler.sendEmptyMessage(MSG_EXIT_TASK_IDLE);
                    }
                });
            } else if (TextUtils.equals(Intent.ACTION_BOOT_COMPLETED, action)) {
                taskCount.incrementAndGet();
                executor.submit(new Runnable() {
                    @Override
                    public void run() {
                        // On ROMs with that flag the saved start date is reset to 0 at boot;
                        // firewall rules are reapplied only when the network utility reports
                        // itself enabled.
                        if (EnvironmentUtils.isFtRom141Plus) {
                            XSpaceSPUtils.setProUserStartedDate(XSpaceApp.getAppContext(), 0L);
                        }

                        if (NetUtils.enabled) {
                            NetUtils.applyFirewall();
                        }
                        taskCount.decrementAndGet();
                        mainHandler.removeMessages(MSG_EXIT_TASK_IDLE);
                        mainHandler.sendEmptyMessage(MSG_EXIT_TASK_IDLE);
                    }
                });
            } else if (TextUtils.equals("com.vivo.xspace.action.REFRESH_RUNNING_HIDELIST", action)) {
                taskCount.incrementAndGet();
                executor.submit(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            int launcherStatus = Settings.Secure.getInt(context.getContentResolver(),
                                    "xspace_launcher_status", 0);
                            // Any launcher status other than 1 saves the current running hidden
                            // list; status 1 saves an empty list instead.
                            if (launcherStatus != 1) {
                                String runningAppList = PackageManagerCompat.getAllRunningHiddenList(context).second;
                                NordeZoUtil.saveRunningList(runningAppList);
                            } else {
                                NordeZoUtil.saveRunningList("");
                            }
                        } catch (Exception e) {
                        }
                        taskCount.decrementAndGet();
                        mainHandler.removeMessages(MSG_EXIT_TASK_IDLE);
                        mainHandler.sendEmptyMessage(MSG_EXIT_TASK_IDLE);
                    }
                });
            } else if (TextUtils.equals("com.vivo.xspace.action.CHECK_RUNNING_HIDEAPP_BEHAVIOR", action)) {
                final String callingPkg = intent.getStringExtra("pri_calling_pkg");
                final int callingUid = intent.getIntExtra("pri_calling_uid", -1);
                taskCount.incrementAndGet();
                executor.submit(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            int launcherStatus = Settings.Secure.getInt(context.getContentResolver(),
                                    "xspace_launcher_status", 0);
                            // The check needs launcher status 0 and a known caller; a missing
                            // package or the default uid -1 skips it.
                            if (launcherStatus == 0 && !TextUtils.isEmpty(callingPkg) && callingUid != -1) {
                                String runningProcessList = Settings.Secure.getString(context.getContentResolver(),
                                        "xspace_process_keep_list");
                                VLog.i(TAG, "runningPriAppList:" + runningProcessList);
                                if (!TextUtils.isEmpty(runningProcessList)) {
                                    List<Map> processList = new ArrayList<>();
                                    // Entries have the form "package,uid" joined by ";"; each
                                    // becomes a one-key map, and contains compares maps by
                                    // equality, so a match needs the same package and the same
                                    // uid. For example, "a,10100;b,10200" with caller b and uid
                                    // 10200 matches and that process is killed. An entry with no
                                    // comma or a non-numeric uid throws, which ends the whole
                                    // check.
                                    for (String app : runningProcessList.split(";")) {
                                        String runningApp = app.split(",")[0];
                                        int runningUid = Integer.valueOf(app.split(",")[1]);
                                        Map<String, Integer> appMap = new HashMap<>();
                                        appMap.put(runningApp, runningUid);
                                        processList.add(appMap);
                                    }
                                    Map<String, Integer> callingMap = new HashMap<>();
                                    callingMap.put(callingPkg, callingUid);
                                    if (processList.contains(callingMap)) {
                                        // The user id is derived from the calling uid so the kill
                                        // targets the right user.
                                        int userId = PackageManagerCompat.getUserIdFromUid(callingUid);
                                        NordeZoUtil.killProcess(callingPkg, callingUid, userId);
                                    }
                                }
                            }
                        } catch (Exception e) {
                        }
                        taskCount.decrementAndGet();
                        mainHandler.removeMessages(MSG_EXIT_TASK_IDLE);
                        mainHandler.sendEmptyMessage(MSG_EXIT_TASK_IDLE);
                    }
                });
            }
        } catch (Exception e) {
            XSpaceLog.logError(TAG, "onReceive error:" + e.toString());
            FfpmReporter.recordEvent(2, 1, "10113_8",
                    VLog.getStackTraceString(e));
        }
    }
}
