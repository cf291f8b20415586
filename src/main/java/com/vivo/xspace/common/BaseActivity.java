/*
 * Base for activities that must ask the user to verify again after the screen locks. onCreate
 * caches four system transition animation ids and registers a receiver for keyguard and
 * fingerprint broadcasts. The receiver only sets the shared static flags in SecureSettings.
 * onResume reads doubleUpSlideEnabled and launches the verify page with request code 2457, and
 * onActivityResult finishes every tracked activity when that verification does not return
 * RESULT_OK. onDestroy clears the flag and unregisters the receiver, so each instance registers
 * and unregisters exactly once.
 */
package com.vivo.xspace.common;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.Configuration;
import android.os.Bundle;

import androidx.annotation.NonNull;

import com.vivo.xspace.common.data.utils.XSpaceSPUtils;

import app.compat.util.SecureSettings;
import app.compat.util.XSpaceLog;

import vivo.util.VLog;

public abstract class BaseActivity extends SafeActivity {
    private KeyguardReceiver receiver;
    private Context context;

    /**
     * Shared by every subclass; -1 means not yet looked up, so each name is resolved at most once
     * per process. getIdentifier returns 0 for an unknown name, and 0 is kept because it differs
     * from -1, so there is no retry.
     */
    protected static int openEnterAnimId = -1;
    protected static int openExitAnimId = -1;
    protected static int closeEnterAnimId = -1;
    protected static int closeExitAnimId = -1;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Must be set before registerKeyguardReceiver, which registers through this field.
        context = this;
        loadTransitionAnimIds();
        registerKeyguardReceiver();
    }

    /**
     * Each id is looked up by name among the "anim" resources of the "android" package.
     */
    private void loadTransitionAnimIds() {
        if (openEnterAnimId == -1) {
            openEnterAnimId = getResources().getIdentifier("activity_open_enter",
                    "anim", "android");
        }

        if (openExitAnimId == -1) {
            openExitAnimId = getResources().getIdentifier("activity_open_exit",
                    "anim", "android");
        }

        if (closeEnterAnimId == -1) {
            closeEnterAnimId = getResources().getIdentifier("activity_close_enter",
                    "anim", "android");
        }

        if (closeExitAnimId == -1) {
            closeExitAnimId = getResources().getIdentifier("activity_close_exit",
                    "anim", "android");
        }
    }

    /**
     * One receiver handles both actions; the switch in KeyguardReceiver.onReceive tells them
     * apart.
     */
    private void registerKeyguardReceiver() {
        receiver = new KeyguardReceiver();
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("com.vivo.action.KEYGUARD_STATE_CHANGED");
        intentFilter.addAction("com.vivo.fingerprint.action_authorized");
        // Senders must hold the system's biometric permission, as in XSpaceApp's state receiver.
        context.registerReceiver(receiver, intentFilter, "android.permission.USE_BIOMETRIC_INTERNAL", null);
    }


    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // 2457 is the same request code that onResume passes to startActivityForResult, so only
        // that verification result is handled here.
        if (requestCode == 2457) {
            if (resultCode != RESULT_OK) {
                finish();
                try {
                    // Finishes every activity that subclasses added to
                    // SecureSettings.activityStack. If one finish throws, the remaining entries
                    // and the clear are skipped and the error is only logged.
                    for (int i = 0; i < SecureSettings.activityStack
                            .size(); i++) {
                        SecureSettings.activityStack.get(i).finish();
                    }
                    SecureSettings.activityStack.clear();
                } catch (Exception e) {
                    XSpaceLog.logError(
                            "XSpace-BaseActivity", "onActivityResult pop error:"
                                    + e.toString());
                }
            }
            // Reset whatever the result, so the next onResume does not launch verification again
            // straight away.
            SecureSettings.doubleUpSlideEnabled = false;
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // The flag is static and shared, so destroying any subclass instance clears it for all of
        // them.
        SecureSettings.doubleUpSlideEnabled = false;
        context.unregisterReceiver(receiver);
    }

    @Override
    protected void onResume() {
        super.onResume();
        VLog.d("XSpace-BaseActivity",
                "BaseActivity onResume NeedVerifyWhenUnlock: " + SecureSettings.doubleUpSlideEnabled);
        // Set by the receiver when the keyguard shows. If no secret password exists, nothing is
        // launched and the flag stays true until it is cleared elsewhere.
        if (SecureSettings.doubleUpSlideEnabled) {
            SecureSettings.secretLockSet = false;
            if (SecureSettings.hasSecretPassword(context)) {
                Intent intent = new Intent();
                intent.setAction("com.vivo.xspace.action.VERIFY_PAGE");
                intent.setPackage("com.vivo.xspace");
                intent.putExtra("from_source", "99");
                intent.putExtra("launch_verify", true);
                startActivityForResult(intent,
                        2457);
            }
        }
    }

    /**
     * Inner class, so it can read the enclosing activity's context field for the preferences
     * check.
     */
    private class KeyguardReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            switch (intent.getAction()) {
                case "com.vivo.action.KEYGUARD_STATE_CHANGED":
                    boolean isRightNow;
                    try {
                        isRightNow = intent.getBooleanExtra("showing",
                                false);
                    } catch (Exception e) {
                        isRightNow = false;
                        VLog.e("XSpace-BaseActivity",
                                "lock state exp:" + e.toString());
                    }
                    VLog.d("XSpace-BaseActivity",
                            "lock state:" + isRightNow);
                    // Only a "showing" value of true changes state; false leaves the flag as it
                    // was. When the exit-after-lock preference is on, the flag is not set.
                    if (isRightNow) {
                        if (!XSpaceSPUtils.isExitAfterLockScreen(BaseActivity.this.context)) {
                            SecureSettings.doubleUpSlideEnabled = true;
                        }
                    }
                    break;
                case "com.vivo.fingerprint.action_authorized":
                    boolean isSuccessed = intent
                            .getBooleanExtra("isFingerprintSuccess", false);
                    int fingerType = intent
                            .getIntExtra("fingerprintType", -1);
                    VLog.d("XSpace-BaseActivity",
                            "isFingerprintSuccess " + isSuccessed + " fingerprintType " + fingerType);
                    // Example: success with type 4 sets secretLockSet to true, which then clears
                    // doubleUpSlideEnabled. Success with the default type -1 sets it to false and
                    // leaves the flag unchanged.
                    if (isSuccessed && fingerType == 4) {
                        SecureSettings.secretLockSet = true;
                    } else {
                        SecureSettings.secretLockSet = false;
                    }
                    if (SecureSettings.secretLockSet) {
                        SecureSettings.doubleUpSlideEnabled = false;
                    }
                    break;
            }
        }
    }

    /**
     * Only delegates to the superclass.
     */
    @Override
    public void onConfigurationChanged(@NonNull Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
    }
}
