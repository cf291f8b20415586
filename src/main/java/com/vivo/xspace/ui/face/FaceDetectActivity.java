/*
 * Gates entry to the protected space behind face authentication, with a password screen as the
 * fallback. onCreate reads the caller identity and widget target from the launching intent, then
 * either returns RESULT_OK without any check or starts face listening. Every FaceManager callback
 * result goes through resultHandler as message 9, which routes it to the success, cancel or
 * failure path. A failure plays a failure animation and then opens VerifyActivity. A matched
 * backup face first needs a system privacy verification or a new password. On success the time is
 * saved and tryToStartWidgetActivity opens the widget's destination.
 */
package com.vivo.xspace.ui.face;

import android.animation.Animator;
import android.app.Activity;
import android.app.KeyguardManager;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Outline;
import android.hardware.face.Face;
import android.hardware.face.FaceManager;
import android.hardware.fingerprint.FingerprintManager;
import android.os.Build;
import android.os.Bundle;
import android.os.CancellationSignal;
import android.os.Handler;
import android.os.Message;
import android.os.SystemClock;
import android.provider.Settings;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewOutlineProvider;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;

import com.airbnb.lottie.LottieAnimationView;
import com.vivo.xspace.R;
import com.vivo.xspace.XSpaceApp;
import com.vivo.xspace.common.BaseActivity;
import com.vivo.xspace.common.VerifyActivity;
import com.vivo.xspace.common.data.utils.AnimUtils;
import com.vivo.xspace.common.data.utils.VCodeEventUtils;
import com.vivo.xspace.common.data.utils.PermissionUtils;
import com.vivo.xspace.common.data.utils.UserHandleUtils;
import com.vivo.xspace.common.data.utils.XSpaceSPUtils;
import com.vivo.xspace.profile.ProfileRecoverService;
import com.vivo.xspace.ui.settings.SecuritySettingsActivity;
import com.vivo.xspace.ui.widget.MoveInToActivity;

import app.fileutil.FileUtils;

import app.compat.util.BiometricLockoutUtils;
import app.compat.util.BiometricsUtils;
import app.compat.util.EnvironmentUtils;
import app.compat.util.FaceUtil;
import app.compat.util.SecureSettings;
import app.compat.util.XSpaceLog;
import app.compat.util.XSpaceUtils;

import nordezo.NordeZoUtil;

import reflect.ReflectUtils;

import vivo.util.VLog;

public class FaceDetectActivity extends BaseActivity {
    private final static String TAG = "FaceDetectActivity";

    /**
     * Request codes for startActivityForResult. onActivityResult finishes directly for
     * RESULT_PASSWORD_VERIFY, but feeds the other two back into resultHandler as a success or
     * failure code.
     */
    private static final int RESULT_PASSWORD_VERIFY = 1000;
    private static final int RESULT_PASSWORD_SET = 1010;
    private static final int RESULT_PRIVACY_VERIFY = 1011;

    /**
     * True from the moment authenticate is about to be called until stopFaceUnlockListening runs.
     * The pause, back and screen-off paths stop only when it is set, and the keyguard check in
     * startFaceUnlockListening lets a start through while it is already true.
     */
    public boolean isListening = false;
    private Context activityContext;

    private int failCount = 0;
    /**
     * Set in initFaceUnlock. When the global face count is supported, a nonzero face lockout mode
     * clears it. So does a nonzero fingerprint lockout mode or a null FingerprintManager on
     * devices with fingerprint hardware.
     */
    private boolean isSupportFace = false;
    private FaceManager faceManager;
    FaceAuthCallback authCallback;
    /**
     * Created lazily in startFaceUnlockListening, then cancelled and nulled in
     * stopFaceUnlockListening, so each new listening session gets a fresh signal.
     */
    private CancellationSignal cancelSignal;
    private FaceDetectScreenReceiver screenReceiver;

    private String callerPackage;
    private String callerClassName;
    private String fromWidget;
    private KeyguardManager keyguardManager;

    private RelativeLayout rootLayout;
    private LottieAnimationView lottieView;
    private TextView tipText;
    private View maskView;
    /**
     * For a confirmed caller from this app's own package, only these component classes still have
     * to pass face detection. Any other class from that package skips it (see the bypass test in
     * onCreate).
     */
    private static final String[] allowedActivities = {
            "com.vivo.xspace.ui.settings.TransitSecuritySettingsActivity",
            "com.vivo.xspace.ui.widget.SecurityBoxActivity"};

    private boolean commonFaceDetect;
    private int widgetComeTo;
    /**
     * Stays -999 until a backup face is matched. It is stored as the accepted backup face id only
     * after the privacy or password step returns RESULT_OK.
     */
    private int lastFaceId = -999;
    /**
     * Set while the privacy-verify or set-password screen is open, and cleared when its result
     * arrives.
     */
    private boolean privacyPending;

    /**
     * Exact string match against allowedActivities; a null className matches nothing and returns
     * false.
     */
    private boolean isAllowedActivity(String className) {
        for (String allowed : allowedActivities) {
            if (TextUtils.equals(className, allowed)) {
                return true;
            }
        }
        return false;
    }

    /**
     * Reads the class from the "app_component_name" extra. Any exception while unparcelling is
     * logged and treated as a missing extra, returning null.
     */
    private String getComponentClassName(Intent intent) {
        if (intent != null) {
            try {
                ComponentName ccn = intent.getParcelableExtra("app_component_name");
                if (ccn != null) {
                    return ccn.getClassName();
                }
            } catch (Exception ee) {
                XSpaceLog.logThrowable(TAG, ee);
            }
        }
        return null;
    }


    /**
     * Same extra as getComponentClassName, but returns its package name, or null when the extra is
     * missing or unreadable.
     */
    private String getCallerPackage(Intent intent) {
        if (intent != null) {
            try {
                ComponentName ccn = intent.getParcelableExtra("app_component_name");
                if (ccn != null) {
                    return ccn.getPackageName();
                }
            } catch (Exception ee) {
                XSpaceLog.logThrowable(TAG, ee);
            }
        }
        return null;
    }

    /**
     * Returns the "from_widget" extra, or null when the intent is null or reading it throws.
     */
    private String getFromWidget(Intent intent){
        String fromWidget = null;
        if(intent != null){
            try {
                fromWidget = intent.getStringExtra("from_widget");
            }catch(Exception e){
                VLog.d(TAG,"getWidgetName error:"+e);
            }
        }
        return  fromWidget;
    }

    /**
     * A no-argument Handler binds to the looper of the thread that creates the activity.
     * Authentication callbacks therefore reach the UI and lifecycle calls on that thread.
     */
    private final Handler resultHandler = new Handler() {
        @Override
        public void handleMessage(@NonNull Message msg) {
            // arg1 picks the path. 0 means success and 5 means cancel. Every other value goes to
            // onFaceDetectFail, including -1 (no help code yet) and -999 (privacy step declined).
            if (msg.what == 9) {
                // Stops authentication first, so no session stays active while the activity moves
                // to VerifyActivity or finishes.
                stopFaceUnlockListening();
                int errCode = msg.arg1;
                if (errCode == 0) {
                    XSpaceLog.logDebug(TAG, "face unlock verify success");
                    onFaceDetectSuccess();
                } else if (errCode == 5) {
                    onFaceDetectCancel();
                } else {
                    onFaceDetectFail(errCode);
                }
            }
        }
    };

    private void sendResultMessage(int code) {
        // Dropping a queued result means only the latest one is handled. For example, a failure
        // posted just before an error is replaced by the error if it has not been dispatched yet.
        resultHandler.removeMessages(9);
        Message msg = resultHandler.obtainMessage(9);
        msg.arg1 = code;
        resultHandler.sendMessage(msg);
    }

    /**
     * Must run before startFaceUnlockListening, because it sets faceManager, isSupportFace and
     * keyguardManager. The screen receiver registered here is unregistered in onDestroy.
     */
    private void initFaceUnlock() {
        faceManager = FaceUtil.getFaceManager(this);

        screenReceiver = new FaceDetectScreenReceiver();
        IntentFilter filter = new IntentFilter();
        filter.addAction(Intent.ACTION_SCREEN_OFF);
        filter.addAction(Intent.ACTION_SCREEN_ON);
        registerReceiver(screenReceiver, filter);
        isListening = false;
        isSupportFace = FaceUtil.supportsFaceUnlock(this);
        // Example: face is supported and the global count is supported, face lockout mode is 0,
        // but the fingerprint lockout mode is nonzero. isSupportFace ends up false, so starting
        // goes straight to onFaceDetectFail(7).
        if (isSupportFace && BiometricLockoutUtils.isSupportGlobalFaceCount()) {
            isSupportFace =
                    (BiometricLockoutUtils.getFaceLockoutMode(faceManager) == 0);
            if ((isSupportFace) && (BiometricsUtils.hasFingerprintFeature(this))) {
                FingerprintManager fingerprintManager = (FingerprintManager) getSystemService(
                        Context.FINGERPRINT_SERVICE);
                isSupportFace = fingerprintManager != null
                        && BiometricLockoutUtils.getFingerprintLockoutMode(fingerprintManager) == 0;
            }
        }
        keyguardManager = (KeyguardManager) getSystemService(Context.KEYGUARD_SERVICE);

        XSpaceLog.logDebug(TAG, "mIsSupportFace=" + isSupportFace);
    }

    /**
     * Calls Face.getFaceType reflectively, and any value other than 1 counts as backup. If the
     * lookup throws, the face counts as not backup, so the match is handled as an ordinary
     * success.
     */
    private boolean isBackupFace(Face face){
        boolean isBackUp = false;
        try {
            Object og = Face.class.getMethod("getFaceType").invoke(face);
            int faceType = (int)og;
            VLog.i(TAG,"current face-type:"+faceType);
            isBackUp = faceType != 1;
        }catch (Exception e){
            XSpaceLog.logError(TAG,"isUsingBackUpFace error:"+e.toString());
            isBackUp = false;
        }
        return isBackUp;
    }

    /**
     * Only screen-off acts: it stops an active authentication. Screen-on is just logged and does
     * not restart listening.
     */
    public class FaceDetectScreenReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent == null) {
                return;
            }
            final String action = intent.getAction();
            if (TextUtils.equals(action, Intent.ACTION_SCREEN_ON)) {
                XSpaceLog.logDebug(TAG, "ACTION_SCREEN_ON");
            } else if (TextUtils.equals(action, Intent.ACTION_SCREEN_OFF)) {
                XSpaceLog.logDebug(TAG, "ACTION_SCREEN_OFF");

                if (isListening) {
                    stopFaceUnlockListening();
                }
            }
        }
    }

    // The named caller package must match the package that actually launched this activity.
    private boolean isCallerConfirmed() {
        return !TextUtils.isEmpty(callerPackage) && TextUtils.equals(callerPackage, getCallingPackage());
    }

    // Callers allowed to continue without starting the profile recovery.
    private boolean isWhitelistedCaller(){
        // Checks callerClassName from the intent extra, not the real launcher. Unlike
        // isCallerConfirmed, it does not compare anything with getCallingPackage.
        if (!TextUtils.isEmpty(callerPackage) && TextUtils.equals(callerPackage, "com.vivo.Tips")) {
            return true;
        } else if (!TextUtils.isEmpty(callerClassName)
                && TextUtils.equals("com.vivo.xspace.ui.settings.TransitSecuritySettingsActivity",
                callerClassName)) {
            return true;
        } else if (!TextUtils.isEmpty(callerClassName) && TextUtils.equals(
                "com.vivo.xspace.ui.widget.SecurityBoxActivity", callerClassName)) {
            return true;
        } else if (FileUtils.skipPaths.contains(callerPackage)) {
            return true;
        } else return false;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_face_detect);
        if(NordeZoUtil.ftRomAtLeast14){
            NordeZoUtil.saveRunningList("");
        }
        try {
            // On each creation, sets the secure setting to 1 if it reads 0. If reading or writing
            // throws, it is only logged, and the rest of onCreate still runs.
            int flag = Settings.Secure.getInt(XSpaceApp.getInstance().getContentResolver(), "xspace_launcher_status", 0);
            VLog.d(TAG, "xspace_launcher_status" + ": " + flag);
            if(flag == 0) {
                Settings.Secure.putInt(XSpaceApp.getInstance().getContentResolver(), "xspace_launcher_status", 1);
            }
        }catch (Exception e){
            VLog.e(TAG, "xspace-launcher set Exception: " + e.getMessage());
        }
        // Registers this activity in the shared stack; onDestroy removes it.
        SecureSettings.activityStack.add(this);
        activityContext = this;
        rootLayout = (RelativeLayout) findViewById(R.id.rl_root);
        lottieView = (LottieAnimationView) findViewById(R.id.anim);
        tipText = (TextView) findViewById(R.id.tip);
        maskView = findViewById(R.id.mask_view);
        // Clips maskView to a rounded rectangle that covers the whole view, using the vigour
        // corner radius.
        maskView.setOutlineProvider(
                new ViewOutlineProvider() {
                    @Override
                    public void getOutline(View view, Outline outline) {
                        outline.setRoundRect(
                                0,
                                0,
                                view.getWidth(),
                                view.getHeight(),
                                getResources().getDimensionPixelSize(R.dimen.vigour_rect_corner_radius));
                    }
                });
        maskView.setClipToOutline(true);
        Intent intent = getIntent();
        // A null intent finishes before initFaceUnlock, so screenReceiver stays null and onDestroy
        // skips the unregister.
        if (intent == null) {
            XSpaceLog.logDebug(TAG, "getIntent == null");
            finish();
            return;
        }
        // Runs before the caller checks, so every path below, bypasses included, has the screen
        // receiver registered.
        initFaceUnlock();
        callerPackage = getCallerPackage(intent);
        callerClassName = getComponentClassName(intent);
        fromWidget = getFromWidget(intent);
        commonFaceDetect = intent.getBooleanExtra("common_face_detect", false);
        // Defaults to 1 and is passed on to MoveInToActivity only for MOVE_IN_OR_TO_FILE_WIDGET.
        widgetComeTo = intent.getIntExtra("widget_come_to", 1);
        XSpaceLog.logDebug(TAG,
                "packagename=" + callerPackage
                        + ", widget=" + fromWidget);
        if(TextUtils.equals(callerPackage, "com.vivo.Tips")) {
            VCodeEventUtils.reportClick("5");
        }
        try {
            // When FileUtils.enabled is false and the caller is not whitelisted, starts
            // ProfileRecoverService and finishes with RESULT_CANCELED. If this throws, it is only
            // logged and face detection continues.
            if (!FileUtils.enabled && !isWhitelistedCaller()) {
                Intent recover = new Intent(this,ProfileRecoverService.class);
                startService(recover);
                setResult(Activity.RESULT_CANCELED);
                finish();
                return;
            }
        } catch (Exception e) {
            VLog.e(TAG, "recover-prepare exception: " + e);
        }

        // Any one clause gives RESULT_OK with no check. The clauses are: detection turned off in
        // preferences, a confirmed Tips caller, a confirmed own-package caller whose class is
        // outside allowedActivities, or a common detect without face support. Example: own
        // package, confirmed, SecurityBoxActivity is in the list, so that clause is false and face
        // detection runs.
        if (!XSpaceSPUtils.isFaceDetectEnable(this)
            || (TextUtils.equals(callerPackage, "com.vivo.Tips") && isCallerConfirmed())
            || (TextUtils.equals(callerPackage, "com.vivo.xspace") && isCallerConfirmed()
                && !isAllowedActivity(callerClassName))
            || (commonFaceDetect && !isSupportFace)) {
            setResult(Activity.RESULT_OK);
            tryToStartWidgetActivity();
            finish();
        } else {
            // When this returns false, shows a toast and opens VerifyActivity after 500 ms instead
            // of starting face listening.
            boolean camera = PermissionUtils.isMainSpaceSensorPrivacy("camera");
            VLog.d(TAG,"mainCameraStatus:"+camera);
            if(!camera){
                Toast.makeText(activityContext, activityContext.getString(R.string.permission_main_camera),
                        Toast.LENGTH_SHORT).show();
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        Intent intent = new Intent(FaceDetectActivity.this, VerifyActivity.class);
                        intent.putExtra("from_source", "11");
                        startActivityForResult(intent, RESULT_PASSWORD_VERIFY);
                    }
                }, 500);
            }
            else {
                // Shows the UI and loops the scan animation. onFaceDetectSuccess relies on this
                // looping, because it finishes on the first repeat.
                rootLayout.setVisibility(View.VISIBLE);
                lottieView.loop(true);
                lottieView.playAnimation();
                startFaceUnlockListening();
            }
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Listening is not restarted in onResume, so after a pause the user only moves on through
        // a later result or the password screen.
        if (isListening) {
            stopFaceUnlockListening();
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        VLog.d(TAG,"onActivityResult requestCode:"+requestCode+" ,resultCode:"+resultCode);
        // Any result code from the password screen becomes this activity's result. Only RESULT_OK
        // also saves the success time, opens the widget target and resets the stored fail count.
        if(requestCode == RESULT_PASSWORD_VERIFY){
            if (resultCode == Activity.RESULT_OK) {
                XSpaceSPUtils.saveLastFaceDetectSuccessDate(this,SystemClock.elapsedRealtime());
                tryToStartWidgetActivity();
                XSpaceSPUtils.setFaceDetectFail(activityContext, 0);
            }
            setResult(resultCode);
            finish();
        }
        else if (requestCode == RESULT_PASSWORD_SET || requestCode == RESULT_PRIVACY_VERIFY) {
            privacyPending = false;
            if (resultCode == Activity.RESULT_OK) {
                XSpaceSPUtils.saveLastFaceDetectSuccessDate(this, SystemClock.elapsedRealtime());
                tryToStartWidgetActivity();
                XSpaceSPUtils.setFaceDetectFail(activityContext, 0);
                XSpaceSPUtils.setBackupFaceId(activityContext, lastFaceId);
                sendResultMessage(0);
            } else {
                sendResultMessage(-999);
            }
        }
    }

    @Override
    protected void onNewIntentSafe(Intent intent) {
        super.onNewIntentSafe(intent);
        // Only the widget target is refreshed; the caller package and class still come from the
        // first intent.
        fromWidget = getFromWidget(intent);
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        if (isListening) {
            stopFaceUnlockListening();
        }
    }

    @Override
    protected void onDestroy() {
        // Unregisters the receiver and drops any queued result, so handleMessage does not run
        // after destruction.
        super.onDestroy();
        if (screenReceiver != null) {
            unregisterReceiver(screenReceiver);
        }
        if (resultHandler != null) {
            resultHandler.removeMessages(9);
        }
        SecureSettings.activityStack.remove(this);
    }

    /**
     * Finishes with RESULT_CANCELED; reached for result code 5.
     */
    private void onFaceDetectCancel() {
        XSpaceLog.logDebug(TAG, "onFaceDetectCancel");
        setResult(Activity.RESULT_CANCELED);
        finish();
    }

    /**
     * In preference mode, failCount is the stored count plus one. Code 7 (lockout) takes the
     * increment back, shows the lockout tip and adds a 500 ms delay. Example: stored 2 with code
     * -1 stores 3, but with code 7 it stores 2 again. Codes 11 and 1007 set their own tip
     * messages.
     */
    private void onFaceDetectFail(int code) {
        XSpaceLog.logDebug(TAG, "onFaceDetectFail");
        long delay = 0;
        if (BiometricLockoutUtils.isSupportGlobalFaceCount()) {
            failCount = BiometricLockoutUtils.getFaceFailedTimes(faceManager);
        } else {
            failCount = XSpaceSPUtils.getFaceDetectFail(activityContext);
            failCount++;
        }
        if (code == 11) {
            tipText.setText(getString(R.string.face_error_nofaceset));
        } else if (code == 1007) {
            tipText.setText(getString(R.string.face_error_service));
        } else if (code == 7) {
            if (!BiometricLockoutUtils.isSupportGlobalFaceCount()) {
                failCount--;
            }
            XSpaceLog.logDebug(TAG, "onFaceDetectFail >> FACE_ERROR_LOCKOUT = ");
            tipText.setText(getString(R.string.face_detect_lockout));
            delay = 500;
        }
        // With the global face count, failures are tracked by the system through faceManager, so
        // nothing is written to preferences.
        if (!BiometricLockoutUtils.isSupportGlobalFaceCount()) {
            XSpaceSPUtils.setFaceDetectFail(activityContext, failCount);
        }
        XSpaceLog.logDebug(TAG, "onFaceDetectFail >> failtime = " + failCount);
        // Swaps the looping scan animation for a failure animation that plays once. Its end
        // listener waits finalDelay, hides the mask and opens VerifyActivity.
        lottieView.cancelAnimation();
        lottieView.setAnimation("lottie/recognize_fail.json");
        lottieView.loop(false);

        long finalDelay = delay;
        lottieView.addAnimatorListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animation) {
            }

            @Override
            public void onAnimationEnd(Animator animation) {
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        maskView.setVisibility(View.INVISIBLE);
                        Intent intent = new Intent(FaceDetectActivity.this, VerifyActivity.class);
                        intent.putExtra("from_source", "11");
                        startActivityForResult(intent, RESULT_PASSWORD_VERIFY);
                    }
                }, finalDelay);
            }

            @Override
            public void onAnimationCancel(Animator animation) {

            }

            @Override
            public void onAnimationRepeat(Animator animation) {
            }
        });
        lottieView.playAnimation();

        // With animations turned off, schedules the password screen directly after finalDelay.
        if(AnimUtils.isAnimationDisabled(activityContext)){
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    maskView.setVisibility(View.INVISIBLE);
                    Intent intent = new Intent(FaceDetectActivity.this, VerifyActivity.class);
                    intent.putExtra("from_source", "11");
                    startActivityForResult(intent, RESULT_PASSWORD_VERIFY);
                }
            }, finalDelay);
        }
    }

    /**
     * Resets the stored fail count, then waits for the looping scan animation to repeat. This lets
     * the current cycle finish before the success time is saved, the result is set and the
     * activity finishes.
     */
    private void onFaceDetectSuccess() {
        XSpaceLog.logDebug(TAG, "onFaceDetectSuccess");
        XSpaceSPUtils.setFaceDetectFail(activityContext, 0);

        lottieView.addAnimatorListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animation) {
                XSpaceLog.logDebug(TAG, "onAnimationStart");
            }

            @Override
            public void onAnimationEnd(Animator animation) {
                XSpaceLog.logDebug(TAG, "onAnimationEnd");
            }

            @Override
            public void onAnimationCancel(Animator animation) {
                XSpaceLog.logDebug(TAG, "onAnimationCancel");
            }

            @Override
            public void onAnimationRepeat(Animator animation) {
                XSpaceLog.logDebug(TAG, "onAnimationRepeat");
                lottieView.cancelAnimation();


                XSpaceSPUtils.saveLastFaceDetectSuccessDate(XSpaceApp.getInstance(),SystemClock.elapsedRealtime());
                setResult(Activity.RESULT_OK);
                tryToStartWidgetActivity();
                finish();
            }
        });

        // With animations turned off, completes the success at once instead of waiting for a
        // repeat.
        if(AnimUtils.isAnimationDisabled(activityContext)){
            lottieView.cancelAnimation();
            XSpaceSPUtils.saveLastFaceDetectSuccessDate(XSpaceApp.getInstance(),SystemClock.elapsedRealtime());
            setResult(Activity.RESULT_OK);
            tryToStartWidgetActivity();
            finish();
        }
    }

    /**
     * Opens the settings secret-lock screen with this app's package, title and biometric options.
     * The fingertype extra is added only when fingerprint verification is enabled. A launch
     * exception is logged, and no result message follows.
     */
    private void launchPrivacyVerify() {
        try {
            Intent intent = new Intent();
            intent.putExtra("package_name", activityContext.getPackageName());
            intent.setComponent(new ComponentName(
                "com.android.settings", "com.vivo.settings.secret.ChooseSecretLockGeneric"));
            intent.putExtra("privacy_verify_customize_title_summary", activityContext.getResources().getString(R.string.titlebar_title));
            if (BiometricsUtils.isXspaceFingerprintVerifyEnabled(activityContext)) {
                intent.putExtra("privacy_verify_customize_fingertype", 4);
            }
            intent.putExtra("privacy_verify_customize_support_biometrics_type", "0,0");
            startActivityForResult(intent, RESULT_PRIVACY_VERIFY);
        }
        catch (Exception e) {
            XSpaceLog.logError(TAG, "privacyAuth error:" + e.toString());
        }
    }

    /**
     * Asks settings to set a new password with confirmation, when no secret password exists yet.
     * Its result comes back as RESULT_PASSWORD_SET.
     */
    private void launchSetNewPassword() {
        try {
            Intent intent = new Intent("android.app.action.SET_NEW_PASSWORD");
            intent.setPackage("com.android.settings");
            intent.putExtra("confirm_password", true);
            startActivityForResult(intent, RESULT_PASSWORD_SET);
        }
        catch (Exception e) {
            XSpaceLog.logError(TAG, "privacySet error:" + e.toString());
        }
    }

    /**
     * Turns FaceManager callbacks into result messages. lastHelpCode starts at -1 and holds the
     * latest help code, which a failed match forwards as its result code.
     */
    private class FaceAuthCallback extends FaceManager.AuthenticationCallback {
        private int lastHelpCode = -1;

        @Override
        public void onAuthenticationError(int errMsgId, CharSequence errString) {
            XSpaceLog.logDebug(TAG, "onAuthenticationError errorCode=" + errMsgId + ", errString="
                    + errString);
            // The error code is forwarded as is. 5 ends in cancel, and any other code goes to
            // onFaceDetectFail.
            sendResultMessage(errMsgId);
            if (isListening) {
                stopFaceUnlockListening();
            }
        }

        @Override
        public void onAuthenticationHelp(int helpMsgId, CharSequence helpString) {
            XSpaceLog.logDebug(TAG, "onAuthenticationHelp helpCode=" + helpMsgId
                    + ", helpString=" + helpString);
            lastHelpCode = helpMsgId;
        }

        @Override
        public void onAuthenticationFailed() {
            XSpaceLog.logDebug(TAG, "onAuthenticationFailed");
            // A rejected face posts the latest help code. Unless that code is 7, 11 or 1007, the
            // tip text is left unchanged before the password screen opens.
            sendResultMessage(lastHelpCode);
        }

        @Override
        public void onAuthenticationSucceeded(FaceManager.AuthenticationResult result) {
            XSpaceLog.logDebug(TAG, "onAuthenticationSucceeded");
            // An extra check is needed only for a backup face whose id differs from the stored
            // accepted id. Example: stored 12 and matched backup 12 gives success; matched backup
            // 13 starts the privacy step. A primary face goes straight to success.
            boolean need = false;
            try {
                Face f = result.getFace();
                need = isBackupFace(f);
                if(need){
                    lastFaceId = f.getBiometricId();
                    VLog.i(TAG,"current face-id:"+lastFaceId);
                    int goodId = XSpaceSPUtils.getBackupFaceId(activityContext);
                    need = goodId != lastFaceId;
                }
            } catch (Exception e) {
                XSpaceLog.logError(TAG, "handle-backUpFace error:" + e.toString());
            }
            if(need){
                privacyPending = true;
                // With an existing secret password the user verifies it; otherwise they must set
                // one first.
                if (SecureSettings.hasSecretPassword(activityContext)) {
                    launchPrivacyVerify();
                } else {
                    launchSetNewPassword();
                }
            }
            else{
                sendResultMessage(0);
            }
        }

        @Override
        public void onAuthenticationAcquired(int acquireInfo) {
            XSpaceLog.logDebug(TAG, "onAuthenticationAcquired acquireInfo=" + acquireInfo);
        }
    }

    /**
     * Does nothing when faceManager is null. Otherwise it clears isListening and cancels and drops
     * the signal, which ends the authenticate call that used it.
     */
    private void stopFaceUnlockListening() {
        if (faceManager == null) {
            return;
        }
        XSpaceLog.logDebug(TAG, "stopFaceUnlockListening");
        isListening = false;
        if (isSupportFace) {
            if (cancelSignal != null) {
                cancelSignal.cancel();
                cancelSignal = null;
            }
        }
    }

    /**
     * Returns early for common face detection. Otherwise it maps the widget type to a destination:
     * file categories use jump codes, the settings and move-in widgets open their activities, and
     * statistics opens the space itself.
     */
    private void tryToStartWidgetActivity(){
        if(commonFaceDetect){
            VLog.d(TAG,">>common-detect<<");
            return;
        }
        VLog.d(TAG, "tryToStartWidgetActivity >> mFromWidget = " + fromWidget);
        if (!TextUtils.isEmpty(fromWidget)) {
            Intent intent = null;
            switch (fromWidget) {
                case "FILE_SAFE_WIDGET_TYPE_PIC":
                    intent = XSpaceUtils.createOpenXSpaceIntentForJump(1);
                    break;
                case "FILE_SAFE_WIDGET_TYPE_VIDEO":
                    intent = XSpaceUtils.createOpenXSpaceIntentForJump(2);
                    break;
                case "FILE_SAFE_WIDGET_TYPE_DOC":
                    intent = XSpaceUtils.createOpenXSpaceIntentForJump(3);
                    break;
                case "FILE_SAFE_WIDGET_TYPE_OTHER":
                    intent = XSpaceUtils.createOpenXSpaceIntentForJump(4);
                    break;
                case "FILE_SAFE_WIDGET_TYPE_PIC_VIDEO":
                    intent = XSpaceUtils.createOpenXSpaceIntentForJump(6);
                    break;
                case "FILE_SAFE_WIDGET_TYPE_AUDIO":
                    intent = XSpaceUtils.createOpenXSpaceIntentForJump(7);
                    break;
                case "SECURITY_SETTING_WIDGET":
                    intent = new Intent(getApplicationContext(), SecuritySettingsActivity.class);
                    break;
                case "FILE_STATISTICS_WIDGET":
                    intent = XSpaceUtils.createOpenXSpaceIntent();
                    break;
                case "MOVE_IN_OR_TO_FILE_WIDGET":
                    intent = new Intent(getApplicationContext(), MoveInToActivity.class);
                    intent.putExtra("widget_come_to", widgetComeTo);
                    break;
            }
            // Cleared after one use, even for an unknown type, so a second success path launches
            // nothing. Launch exceptions are only logged.
            fromWidget = null;
            if (intent != null) {
                intent.putExtra("isFromXspace", true);
                try {
                    startActivity(intent);
                } catch (Exception e) {
                    VLog.d(TAG,"tryToStartWidgetActivity error:"+e);
                }
            }
        }
    }

    /**
     * Precondition checks in order: face support, keyguard, 5 fingerprint failures, manager,
     * enrollment, failed count. Each failed check except enrollment goes to onFaceDetectFail(7),
     * which shows the lockout tip and opens the password screen. No enrolled face counts as
     * success with no check.
     */
    public void startFaceUnlockListening() {
        if (!isSupportFace) {
            XSpaceLog.logDebug(TAG, "unsupport face");
            onFaceDetectFail(7);
            return;
        }
        if (keyguardManager != null) {
            if (keyguardManager.inKeyguardRestrictedInputMode() && !isListening) {
                XSpaceLog.logDebug(TAG, "KeyguardLocked, faceunlock can not start !!!");
                onFaceDetectFail(7);
                return;
            }
        }
        //避免指纹5次错误的时候还启动人脸验证
        if (android.provider.Settings.System.getInt(getContentResolver(),
                "fingerprint_failure_count", 0) == 5) {
            XSpaceLog.logDebug(TAG, "error fingerprint fail 5 times, faceunlock can not start !!!");
            onFaceDetectFail(7);
            return;
        }
        // Created before the null-manager check, so the early return just below leaves the signal
        // in place for the next start.
        if (cancelSignal == null) {
            cancelSignal = new CancellationSignal();
        }
        if (faceManager == null) {
            XSpaceLog.logDebug(TAG, "mFaceManager is null....");
            onFaceDetectFail(7);
            return;
        }
        if (!FaceUtil.hasEnrolledFace(this)) {
            XSpaceLog.logDebug(TAG, "no enroll face....");
            setResult(Activity.RESULT_OK);
            tryToStartWidgetActivity();
            finish();
            return;
        }
        int failedTimes;
        if (BiometricLockoutUtils.isSupportGlobalFaceCount()) {
            failedTimes = BiometricLockoutUtils.getFaceFailedTimes(faceManager);
        } else {
            failedTimes = XSpaceSPUtils.getFaceDetectFail(activityContext);
        }
        // Example: a count of 5 or more skips authentication and opens the password screen through
        // the lockout path.
        if (failedTimes >= 5) {
            XSpaceLog.logDebug(TAG, "face detect fail 5 times, go to VerifyActivity");
            onFaceDetectFail(7);
            return;
        }
        XSpaceLog.logDebug(TAG, "startFaceUnlockListening...");
        // Set before authenticate, so the stop paths can reach a session that is just starting.
        isListening = true;
        if (isSupportFace) {
            authCallback = new FaceAuthCallback();
            // Calls authenticate reflectively with one of three argument lists. The first is for
            // the supported build; S and later add a trailing false; older releases pass flags 0
            // before the callback. The crypto object and handler are null in all three.
            if (EnvironmentUtils.isBuildVersionSupported()) {
                ReflectUtils.on(faceManager).call("authenticate", null, cancelSignal,
                        authCallback, null, UserHandleUtils.getCurrentUserId());
            } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
                ReflectUtils.on(faceManager).call("authenticate", null,
                        cancelSignal, authCallback, null, UserHandleUtils.getCurrentUserId(), false);
            }
            else {
                ReflectUtils.on(faceManager).call("authenticate", null,
                        cancelSignal, 0, authCallback, null);
            }
        }
    }
}
