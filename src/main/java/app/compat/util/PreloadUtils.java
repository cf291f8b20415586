/*
 * Brings back the core service of one fixed package for the main and dual users after a process of
 * that package dies. registerProcessObserver watches process deaths. When a dying uid matches the
 * cached uids from initWeChatUids, it posts a delayed message to preloadHandler. The handler calls
 * preloadPriApps only when at least five minutes have passed since the last stored preload time
 * and the default home is the virtual launcher. preloadPriApps runs on a lazily created pool: for
 * each user where the package is hidden, it passes a new hidden type to setVHiddenAsUser and then
 * starts the service. Until initWeChatUids runs, both cached uids are 0.
 */
package app.compat.util;

import android.app.ActivityManagerNative;
import android.app.IActivityManager;
import android.app.IProcessObserver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Message;
import android.os.UserHandle;

import androidx.annotation.NonNull;

import com.vivo.xspace.XSpaceApp;
import com.vivo.xspace.common.data.utils.XSpaceSPUtils;

import java.util.concurrent.Executor;
import java.util.concurrent.ExecutorService;

import vivo.util.VLog;

/**
 *  preload main and dual user wechat-process
 *
 */
public class PreloadUtils {
    private static final String TAG = "PreloadUtils";

    /**
     * Created on first use by preloadPriApps and then reused.
     */
    private static ExecutorService preloadExecutor = null;
    /**
     * Holds -1 when the package is not installed for that user, because getPkgUid and
     * getDualPkgUid return -1 then.
     */
    private static int wechatMainUid;
    private static int wechatCloneUid;


    private static final int MSG_PRELOAD_PRI_APPS = 0x01;

    /**
     * Handler(Callback) binds to the Looper of the thread that initializes this class, and throws
     * if that thread has no Looper. The class must therefore first load on a looper thread.
     */
    private static final Handler preloadHandler = new Handler(new Handler.Callback() {

        @Override
        public boolean handleMessage(@NonNull Message msg) {
            switch (msg.what) {
                case MSG_PRELOAD_PRI_APPS: {
                    try {
                        XSpaceLog.logDebug(TAG, "preload-over-gap:" + isPreloadDue(XSpaceApp.getAppContext()));
                        if (isPreloadDue(XSpaceApp.getAppContext())) {
                            // The timestamp is saved before the launcher check. A due message that
                            // finds a different launcher still restarts the five-minute window.
                            XSpaceSPUtils
                                    .setLastPreloadWechatGap(XSpaceApp.getAppContext(), System.currentTimeMillis());
                            if (EnvironmentUtils
                                    .isDefaultHomeVirtualLauncher(XSpaceApp.getAppContext())) {
                                XSpaceLog.logDebug(TAG, "current launcher is virtual-launcher");
                                PreloadUtils.preloadPriApps(XSpaceApp.getAppContext());
                            }
                        }
                    } catch (Exception ex) {
                        VLog.e(TAG, "MSG_PRELOAD_PRI_APPS fail", ex);
                    }
                }

                break;
                default:
                    break;
            }
            return false;
        }
    });

    public static void initWeChatUids() {
        try {
            wechatMainUid =
                    PackageManagerCompat.getPkgUid(XSpaceApp.getAppContext(), "com.tencent.mm", false);
            wechatCloneUid = PackageManagerCompat
                    .getDualPkgUid(XSpaceApp.getAppContext(), "com.tencent.mm");
        } catch (Exception ex) {
            VLog.e(TAG, "initWeChatUids fail", ex);
        }
    }

    private static boolean isPreloadDue(final Context context) {
        long lastWeChatGap = XSpaceSPUtils.getLastPreloadWechatGap(context);
        // 5 * 60 * 1000 = 300000 ms. Math.abs makes a stored time in the future count by distance
        // too: a value ten minutes ahead of now counts as due.
        if (Math.abs(System.currentTimeMillis() - lastWeChatGap) > (5 * 60 * 1000)) {
            return true;
        }
        return false;
    }

    public static void preloadPriApps(final Context context) {
        if (null == preloadExecutor) {
            preloadExecutor = ThreadPools.newThreadPool("pri-app-preload", 3L);
        }

        if (null != preloadExecutor) {
            preloadExecutor.execute(new Runnable() {

                @Override
                public void run() {
                    // isVHidden returns false on any error, so a failed check means no preload for
                    // that user.
                    boolean mainHidden = PackageManagerCompat.isVHidden(context, "com.tencent.mm", false);
                    boolean cloneHidden = PackageManagerCompat.isVHidden(context, "com.tencent.mm", true);

                    if (mainHidden || cloneHidden) {
                        try {
                            // The setVHiddenAsUser calls sit inside the log string, so they run
                            // whenever this line executes: main with type 4 and user 0, then clone
                            // with type 8 and the dual id. Removing the log call would also drop
                            // these state changes.
                            XSpaceLog.logDebug(TAG, "hide-status main:" + mainHidden + " ,clone:" + cloneHidden
                                    + " ,STARTING_VHIDDEN_PACKAGES status main:" + (mainHidden ?
                                    PackageManagerCompat.setVHiddenAsUser(context.getPackageManager(), "com.tencent.mm",
                                            4, 0) : false)
                                    + " ,clone:" + (cloneHidden ?
                                    PackageManagerCompat.setVHiddenAsUser(context.getPackageManager(), "com.tencent.mm",
                                            8,
                                            PackageManagerCompat.getDualUserId(XSpaceApp.getAppContext())) : false));

                            if (mainHidden) {
                                Intent mainIntent = new Intent();
                                mainIntent
                                        .setComponent(new ComponentName("com.tencent.mm", "com.tencent.mm.booter.CoreService"));
                                context.startService(mainIntent);
                            }

                            if (cloneHidden) {
                                // The dual id is resolved again here; it comes from the cache in
                                // PackageManagerCompat.
                                UserHandle dualuser =
                                        UserHandle.of(PackageManagerCompat.getDualUserId(XSpaceApp.getAppContext()));
                                Intent dualIntent = new Intent();
                                dualIntent
                                        .setComponent(new ComponentName("com.tencent.mm", "com.tencent.mm.booter.CoreService"));
                                context.startServiceAsUser(dualIntent, dualuser);
                            }
                        } catch (Exception ex) {
                            XSpaceLog.logError(TAG, "preloadPriApps error:" + ex.toString());
                        }
                    }
                }
            });
        }

    }

    public static void registerProcessObserver() {
        try {
            IProcessObserver.Stub observer = new IProcessObserver.Stub() {
                @Override
                public void onForegroundActivitiesChanged(int pid, int uid, boolean foregroundActivities) {

                }

                @Override
                public void onProcessDied(int pid, int uid) {
                    if (uid == wechatMainUid || uid == wechatCloneUid) {
                        // Every matching death posts its own message 5 s later. The first message
                        // that runs stores a new timestamp, so later messages within five minutes
                        // do nothing.
                        preloadHandler.sendEmptyMessageDelayed(MSG_PRELOAD_PRI_APPS, 5 * 1000);
                    }
                }

                @Override
                public void onForegroundServicesChanged(int pid, int uid, int serviceTypes) {

                }

                @Override
                public void onProcessStarted(int pid, int processUid, int packageUid,
                        String packageName, String processName) {

                }
            };

            // If the activity manager is unavailable, no observer is registered and nothing is
            // logged. Exceptions are logged instead.
            IActivityManager iam = ActivityManagerNative.getDefault();
            if (iam != null) {
                iam.registerProcessObserver(observer);
            }
        } catch (Exception ex) {
            VLog.e(TAG, "registerProcessObserver fail", ex);
        }

    }
}
