/*
 * Checks how FlipExternalActivity handles a fingerprint-check launch, depending on the device type
 * and fold state. The first test marks the device as a flip device through a system property and
 * installs a device-state service that reports a folded state. It then expects the activity to
 * stay open and start VerifyActivity with the tip, target package and launch extras, to finish
 * when the flip result broadcast arrives, and to drop its receiver on destroy. The second test
 * does no setup and expects an immediate finish, no started activity and no receiver.
 */
package com.vivo.xspace.common.xflip;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.BroadcastReceiver;
import android.content.Intent;
import android.hardware.devicestate.DeviceState;
import android.hardware.devicestate.DeviceStateInfo;
import android.hardware.devicestate.DeviceStateManagerGlobal;
import android.hardware.devicestate.IDeviceStateManager;

import com.vivo.xspace.R;
import com.vivo.xspace.common.VerifyActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowSystemProperties;

import java.lang.reflect.Field;
import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.Collections;

/** On the flip device's outer screen the fingerprint check goes to VerifyActivity. */
@RunWith(RobolectricTestRunner.class)
public class FlipExternalActivityTest {

    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * Action of the broadcast the activity waits on; the first test sends it itself, with a result
     * extra of 1000, to end the verification flow.
     */
    private static final String FLIP_RESULT = "com.vivo.fliplauncher.flip_continue_result";

    @Test
    public void forwardsToVerifyWithTheFlipTipAndFinishesOnTheFlipResult() throws Exception {
        // The property and the folded state are both set before setup(), because the activity is
        // created and resumed inside setup().
        ShadowSystemProperties.override("ro.vivo.device.type", "flip");
        foldDevice();
        ActivityController<FlipExternalActivity> controller = Robolectric.buildActivity(FlipExternalActivity.class,
                new Intent().putExtra("func_fingerprint_check", true).putExtra("from_source", "1")).setup();
        // Not finishing here shows the activity waits for the broadcast rather than finishing
        // right after it starts verification.
        assertFalse("folded flip device: stays for the result", controller.get().isFinishing());

        Intent verify = shadowOf(app).getNextStartedActivity();
        assertEquals(VerifyActivity.class.getName(), verify.getComponent().getClassName());
        assertEquals(app.getString(R.string.tips_fingerprint_hints), verify.getStringExtra("vivo_flip_ex_tips"));
        assertTrue(verify.getBooleanExtra("flip_result", false));
        assertEquals("com.vivo.xspace", verify.getStringExtra("vivo_flip_target_packagename"));
        assertEquals("the launch extras go along", "1", verify.getStringExtra("from_source"));

        // The broadcast is delivered through the main looper, so the looper has to be idled before
        // isFinishing is checked.
        app.sendBroadcast(new Intent(FLIP_RESULT).putExtra("flip_continue_result", 1000));
        ShadowLooper.idleMainLooper();
        assertTrue(controller.get().isFinishing());
        controller.pause().stop().destroy();
        // The count is read only after destroy, so it shows the registration lasts no longer than
        // the activity.
        assertEquals("released with the activity", 0, receiversFor(FLIP_RESULT));
    }

    @Test
    public void notFlippedFinishesWithoutAskingForVerification() {
        // This test sets neither the flip property nor the folded state.
        ActivityController<FlipExternalActivity> controller = Robolectric.buildActivity(FlipExternalActivity.class,
                new Intent().putExtra("func_fingerprint_check", true)).setup();
        assertTrue(controller.get().isFinishing());
        assertNull("no verification starts", shadowOf(app).getNextStartedActivity());
        assertEquals(0, receiversFor(FLIP_RESULT));
        controller.pause().stop().destroy();
    }

    /** The device state service reports state 0, the flip device's folded state. */
    private static void foldDevice() throws Exception {
        // A single state with identifier 0, named FOLDED, serves as the only supported state, the
        // base state and the current state of the info.
        DeviceState folded = new DeviceState(new DeviceState.Configuration.Builder(0, "FOLDED").build());
        DeviceStateInfo info = new DeviceStateInfo(new ArrayList<>(Collections.singletonList(folded)), folded, folded);
        // The dynamic proxy answers only getDeviceStateInfo, with the folded info, and returns
        // null for every other call.
        IDeviceStateManager service = (IDeviceStateManager) Proxy.newProxyInstance(
                IDeviceStateManager.class.getClassLoader(), new Class<?>[]{IDeviceStateManager.class},
                (proxy, method, args) -> "getDeviceStateInfo".equals(method.getName()) ? info : null);
        // Replaces the static DeviceStateManagerGlobal singleton by reflection, so device-state
        // lookups in the code under test reach the proxy; being static, the replacement outlives
        // this test.
        Field instance = DeviceStateManagerGlobal.class.getDeclaredField("sInstance");
        instance.setAccessible(true);
        instance.set(null, new DeviceStateManagerGlobal(service));
    }

    private int receiversFor(String action) {
        int count = 0;
        for (BroadcastReceiver receiver : shadowOf(app).getReceiversForIntent(new Intent(action))) {
            // A receiver counts when its class name starts with the activity's name, for example
            // FlipExternalActivity$1 for an anonymous receiver, so receivers of other components
            // are ignored.
            count += receiver.getClass().getName().startsWith(FlipExternalActivity.class.getName()) ? 1 : 0;
        }
        return count;
    }
}
