/*
 * Process-wide lazy holder of the ISpServer looked up by name from the service manager. getServer
 * returns the cached object or looks it up. A death recipient linked to the binder clears the
 * cache so the next call looks it up again. getServer can return null when no binder is found.
 */
package sdk.spserver;

import android.os.IBinder;
import android.os.RemoteException;
import android.os.SystemClock;

import app.superprocess.kill.KillDispatcher;
import platform.reflect.ServiceManagerHelper;
import sdk.util.SdkLog;

public class SpServiceConnector {
    /**
     * Volatile so threads calling getServer see a value cleared by the death callback.
     */
    private volatile ISpServer spServer;
    /**
     * Set after the first lookup round, whether it found the service or not; later lookups try
     * only once.
     */
    private boolean checked = false;
    private boolean deathLinked = false;
    private final SpServerDeathListener deathListener = new SpServerDeathListener();

    public static SpServiceConnector getInstance() {
        return SpServiceConnector.SingletonHolder.instance;
    }

    private ISpServer fetchSpServer() {
        IBinder iBinder = null;
        if (!this.checked) {
            // First lookup: retry up to 20 times, 200 ms apart
            int retried_count = 0;

            // Makes at most 21 checks and 20 sleeps, about 4 seconds, before giving up: the
            // counter reaches 21 on the last failure, and 21 > 20 ends the loop.
            while (true) {
                iBinder = ServiceManagerHelper.getInstance().checkService("sps_rms");
                if (iBinder != null) {
                    if (retried_count > 0) {
                        SdkLog.error("check sps_rms successed, has retried count=" + retried_count);
                    }

                    this.checked = true;
                    break;
                }
                SdkLog.error("check sps_rms failed, retried count=" + retried_count);
                if (++retried_count > 20) {
                    this.checked = true;
                    SdkLog.error("check sps_rms finally failed, retried count=" + retried_count);
                    break;
                }
                SystemClock.sleep(200);
            }
        } else {
            iBinder = ServiceManagerHelper.getInstance().checkService("sps_rms");
        }

        // When no binder is found, spServer is returned as it stands, so getServer can give null.
        if (iBinder != null) {
            this.linkDeathRecipient(iBinder);

            this.spServer = SpServerStub.asInterface(iBinder);
        }

        return this.spServer;
    }

    private void linkDeathRecipient(IBinder iBinder) {
        synchronized (this) {
            // Links at most once until the binder dies; the flag is reset on failure so a later
            // lookup tries linking again.
            if (!this.deathLinked) {
                this.deathLinked = true;
                try {
                    iBinder.linkToDeath(this.deathListener, 0);
                } catch (RemoteException e) {
                    e.printStackTrace();
                    this.deathLinked = false;
                }
            }

        }
    }

    public KillDispatcher getServer() {
        return this.spServer != null ? this.spServer : this.fetchSpServer();
    }


    private SpServiceConnector() {
    }

    private static class SingletonHolder {
        private static final SpServiceConnector instance = new SpServiceConnector();
    }

    private class SpServerDeathListener implements IBinder.DeathRecipient {
        private SpServerDeathListener() {
        }

        @Override
        public void binderDied() {
            SdkLog.error("SpService has died");
            synchronized (SpServiceConnector.this) {
                SpServiceConnector.this.deathLinked = false;
                SpServiceConnector.this.spServer = null;
            }
        }
    }
}
