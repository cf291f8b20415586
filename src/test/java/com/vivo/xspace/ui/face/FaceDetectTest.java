/*
 * Tests the face-unlock gate FaceDetectActivity as the widget opens it. startFromWidget turns face
 * detection on, launches the gate with the widget action and runs 5 s of main-looper time so it
 * can decide. faceHardware adds the face feature and service so ShadowFaceManager answers with its
 * static outcome; without them the gate goes to VerifyActivity. The tests follow the fail count
 * kept in XSpaceSPUtils: cleared by a success or a passed password, raised by an unrecognised
 * face, unchanged by error 7, and at five the face is no longer asked.
 */
package com.vivo.xspace.ui.face;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.hardware.face.IFaceService;
import android.os.Looper;

import com.vivo.xspace.common.VerifyActivity;
import com.vivo.xspace.common.data.utils.XSpaceSPUtils;
import com.vivo.xspace.ui.settings.SecuritySettingsActivity;
import com.vivo.xspace.ui.widget.MoveInToActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowServiceManager;
import org.robolectric.util.ReflectionHelpers;

import java.time.Duration;

/** The widget's face unlock gate in front of the space. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = ShadowFaceManager.class)
public class FaceDetectTest {

    private final Application app = RuntimeEnvironment.getApplication();

    /** The widget's PendingIntent, with face unlock switched on in the security settings. */
    private FaceDetectActivity startFromWidget(Intent widget) {
        XSpaceSPUtils.setFaceDetectEnable(app, true);
        FaceDetectActivity gate = Robolectric.buildActivity(FaceDetectActivity.class,
                widget.setAction("com.vivo.xspace.action.APP_LAUNCH_FACE_DETECT_PAGE").setPackage(app.getPackageName()))
                .setup().get();
        // Five seconds of looper time lets posted work, such as the authentication result, run
        // before the gate is inspected.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
        return gate;
    }

    /** A device with face hardware: the feature and the face service (answered by ShadowFaceManager). */
    private void faceHardware() {
        shadowOf(app.getPackageManager()).setSystemFeature(PackageManager.FEATURE_FACE, true);
        // A null proxy makes the face service present while its calls do nothing; the outcomes
        // come from ShadowFaceManager.
        ShadowServiceManager.addBinderService(Context.FACE_SERVICE, IFaceService.class,
                ReflectionHelpers.createNullProxy(IFaceService.class));
    }

    /**
     * Each fallback starts VerifyActivity for a result with from_source "11"; the captured intent
     * is returned so a test can send back the password result.
     */
    private static ShadowActivity.IntentForResult verifyPage(FaceDetectActivity gate) {
        ShadowActivity.IntentForResult verify = shadowOf(gate).getNextStartedActivityForResult();
        assertEquals(VerifyActivity.class.getName(), verify.intent.getComponent().getClassName());
        assertEquals("11", verify.intent.getStringExtra("from_source"));
        return verify;
    }

    @Test
    public void withoutFaceHardwareTheVerifyPageOpensThenTheWidgetTarget() {
        // A preset count of 2 shows that the fallback leaves it alone and that the password result
        // later clears it.
        XSpaceSPUtils.setFaceDetectFail(app, 2);
        FaceDetectActivity gate = startFromWidget(new Intent().putExtra("from_widget", "SECURITY_SETTING_WIDGET"));
        ShadowActivity.IntentForResult verify = verifyPage(gate);
        assertEquals("no face to ask: not counted as a failure", 2, XSpaceSPUtils.getFaceDetectFail(app));

        // Sending RESULT_OK back, as a passed password, makes the gate start the widget's target
        // and finish with RESULT_OK.
        shadowOf(gate).receiveResult(verify.intent, Activity.RESULT_OK, null);
        Intent target = shadowOf(app).getNextStartedActivity();
        assertEquals(SecuritySettingsActivity.class.getName(), target.getComponent().getClassName());
        assertTrue(target.getBooleanExtra("isFromXspace", false));
        assertTrue(gate.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(gate).getResultCode());
        assertEquals("the password cleared the count", 0, XSpaceSPUtils.getFaceDetectFail(app));
    }

    @Test
    public void recognisedFaceOpensTheWidgetTargetAndClearsTheFailCount() {
        faceHardware();
        // A null outcome makes authentication succeed, so the gate opens the target without
        // VerifyActivity.
        ShadowFaceManager.outcome = null;
        XSpaceSPUtils.setFaceDetectFail(app, 3);
        FaceDetectActivity gate = startFromWidget(new Intent()
                .putExtra("from_widget", "MOVE_IN_OR_TO_FILE_WIDGET").putExtra("widget_come_to", 2));

        Intent target = shadowOf(app).getNextStartedActivity();
        assertEquals(MoveInToActivity.class.getName(), target.getComponent().getClassName());
        // The widget_come_to extra passes through to the target unchanged.
        assertEquals(2, target.getIntExtra("widget_come_to", 0));
        assertTrue(gate.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(gate).getResultCode());
        assertEquals(0, XSpaceSPUtils.getFaceDetectFail(app));
        // A success also stores a positive threshold value.
        assertTrue(XSpaceSPUtils.getFaceDetectSuccessThreshold(app) > 0);
    }

    @Test
    public void failedFacesCountUpToFiveThenTheVerifyPageOpensWithoutAsking() {
        faceHardware();

        // Outcome -1 fails the face: the count goes from 3 to 4 and the gate falls back to
        // VerifyActivity.
        ShadowFaceManager.outcome = -1;
        XSpaceSPUtils.setFaceDetectFail(app, 3);
        verifyPage(startFromWidget(new Intent().putExtra("from_widget", "FILE_STATISTICS_WIDGET")));
        assertEquals("a face not recognised counts", 4, XSpaceSPUtils.getFaceDetectFail(app));

        // Outcome 7 still falls back to the password page but leaves the count at 4.
        ShadowFaceManager.outcome = 7;
        verifyPage(startFromWidget(new Intent().putExtra("from_widget", "FILE_STATISTICS_WIDGET")));
        assertEquals("the lockout error does not count", 4, XSpaceSPUtils.getFaceDetectFail(app));

        XSpaceSPUtils.setFaceDetectFail(app, 5);
        // authenticateCalls is a running total shared across tests, so the value before this start
        // is compared rather than zero.
        int calls = ShadowFaceManager.authenticateCalls;
        verifyPage(startFromWidget(new Intent().putExtra("from_widget", "FILE_STATISTICS_WIDGET")));
        assertEquals("after five failures the face is not asked", calls, ShadowFaceManager.authenticateCalls);
        assertEquals(5, XSpaceSPUtils.getFaceDetectFail(app));
    }
}
