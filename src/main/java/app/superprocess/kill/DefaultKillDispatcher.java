/*
 * Implements KillDispatcher by passing every request unchanged to the shared ActivityRecoverer.
 * killPackage takes the caller record from its argument, while killPackageForSelf builds one for
 * the current process. A holder class creates the single instance lazily, and the private
 * constructor keeps it the only one.
 */
package app.superprocess.kill;

import android.os.Process;

import com.sp.sdk.SpCallerRecord;

import sdk.spserver.SuperSdk;

public class DefaultKillDispatcher implements KillDispatcher {
    private DefaultKillDispatcher() {
    }

    private static class DefaultKillDispatcherHolder {
        private static final DefaultKillDispatcher instance = new DefaultKillDispatcher();
    }

    public static DefaultKillDispatcher getInstance() {
        return DefaultKillDispatcherHolder.instance;
    }

    @Override
    public void killPackage(SpCallerRecord caller, String packageName,
                            String reason, int userId, boolean keepNotification,
                            boolean removeActivity, boolean keepAlive, boolean forceStop) {
        ActivityRecoverer.getInstance().killPackage(caller, packageName,
                reason, userId, keepNotification, removeActivity, keepAlive, forceStop);
    }

    /**
     * The caller record carries this process's own uid, pid and SDK package name, so the request
     * is attributed to the current process.
     */
    public void killPackageForSelf(String packageName, String reason, int userId, boolean keepNotification,
                                   boolean removeActivity, boolean keepAlive, boolean forceStop) {
        // just for self call.
        SpCallerRecord caller = new SpCallerRecord(Process.myUid(), Process.myPid(),
                SuperSdk.getInstance().getPackageName());
        ActivityRecoverer.getInstance().killPackage(caller, packageName,
                reason, userId, keepNotification, removeActivity, keepAlive, forceStop);
    }
}
