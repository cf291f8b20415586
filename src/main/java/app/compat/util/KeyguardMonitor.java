/*
 * Reports to one callback when the lock screen is showing. start stores the callback, registers a
 * receiver for a vendor keyguard-state broadcast, then fires once at once if the screen is already
 * off. stop unregisters that receiver, so it must only follow a start.
 */
package app.compat.util;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.PowerManager;

public class KeyguardMonitor {
    private Context context;
    private StateCallback callback;
    private KeyguardReceiver receiver;

    public interface StateCallback {
        void onKeyguardShowing();
    }

    /**
     * Fires only when PowerManager reports the screen off and a callback has been set; a screen
     * that is on does nothing.
     */
    private void notifyIfScreenOff() {
        if (!((PowerManager) context.getSystemService(Context.POWER_SERVICE)).isScreenOn()) {
            if (callback != null) {
                callback.onKeyguardShowing();
            }
        }
    }

    private void registerKeyguardReceiver() {
        IntentFilter filter = new IntentFilter();
        filter.addAction("com.vivo.action.KEYGUARD_STATE_CHANGED");
        context.registerReceiver(receiver, filter);
    }


    public KeyguardMonitor(Context context) {
        this.context = context;
        this.receiver = new KeyguardReceiver();
    }


    public void start(StateCallback callback) {
        this.callback = callback;
        registerKeyguardReceiver();
        // Runs after registration, so the callback can fire both here and later from a broadcast.
        notifyIfScreenOff();
    }

    public void stop() {
        // Android throws IllegalArgumentException when unregistering a receiver that is not
        // registered, for example when stop is called twice.
        context.unregisterReceiver(receiver);
    }

    private class KeyguardReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            // Only an explicit true "showing" extra triggers the callback; false or an absent
            // extra is ignored.
            boolean showing = intent.getBooleanExtra("showing", false);
            if (showing) {
                callback.onKeyguardShowing();
            }
        }
    }
}
