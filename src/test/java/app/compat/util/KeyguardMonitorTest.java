/*
 * Drives KeyguardMonitor with keyguard-state broadcasts and the shadowed power manager, counting
 * its callback reports.
 */
package app.compat.util;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.os.PowerManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

/** The screen lock ends the space through KeyguardMonitor's callback. */
@RunWith(RobolectricTestRunner.class)
public class KeyguardMonitorTest {

    private final Context context = RuntimeEnvironment.getApplication();
    /**
     * Shared by both monitors in the test, so the second monitor's report raises it from 1 to 2.
     */
    private int calls;

    @Test
    public void reportsOnlyTheKeyguardShowingAndAScreenAlreadyOff() {
        KeyguardMonitor monitor = new KeyguardMonitor(context);
        monitor.start(() -> calls++);
        assertEquals("screen on at start: nothing to report", 0, calls);

        // A false showing flag is ignored; only true triggers the callback.
        send(false);
        assertEquals(0, calls);
        send(true);
        assertEquals(1, calls);

        monitor.stop();
        send(true);
        assertEquals("no report after stop", 1, calls);

        // Turning the shadow screen off before start makes start itself report.
        shadowOf((PowerManager) context.getSystemService(Context.POWER_SERVICE)).turnScreenOn(false);
        new KeyguardMonitor(context).start(() -> calls++);
        assertEquals("a screen already off is reported at once", 2, calls);
    }

    private void send(boolean showing) {
        context.sendBroadcast(new Intent("com.vivo.action.KEYGUARD_STATE_CHANGED").putExtra("showing", showing));
        // Runs the main looper so the broadcast reaches the registered receiver before the
        // assertion.
        ShadowLooper.idleMainLooper();
    }
}
