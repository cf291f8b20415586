/*
 * Activity for a flip device's external screen that hands a fingerprint check to VerifyActivity,
 * then waits for the flip launcher's continue-result broadcast to decide whether to finish or lock
 * the screen. onCreate exits at once unless the device is a flip device in its flipped state.
 * Otherwise it registers the receiver and reads func_fingerprint_check from the launch intent; if
 * that is set, it retargets that same intent at VerifyActivity with a hint text and starts it. The
 * receiver and onDestroy share the flipStateReceiver field, which is nulled on the early exit so
 * that onDestroy unregisters only a receiver that was registered.
 */
package com.vivo.xspace.common.xflip;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.RemoteException;
import android.view.IWindowManager;
import android.view.WindowManagerGlobal;

import androidx.annotation.Nullable;

import com.vivo.xspace.R;
import com.vivo.xspace.common.SafeActivity;
import com.vivo.xspace.common.VerifyActivity;
import com.vivo.xspace.utils.CommonUtils;

import app.compat.util.EnvironmentUtils;

import vivo.util.VLog;

public class FlipExternalActivity extends SafeActivity {
    private static final String TAG = "FlipExternalActivity";

    private boolean isFlipDevice;

    private Context activity;
    private Intent launchIntent;
    /**
     * Set from the launch intent in onCreate; results 1000, 1003, 1005 and 1007 finish or lock
     * only while this is true.
     */
    private boolean fingerprintCheck;

    private String tipText;

    private BroadcastReceiver flipStateReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            VLog.d(TAG, "flip_state===>action:" + action);

            if (action != null && action.equals("com.vivo.fliplauncher.flip_continue_result")) {
                // Stays -1 if the extra is missing or reading it throws, which falls to the
                // default branch and finishes.
                int continueRet = -1;
                try {
                    continueRet = intent.getIntExtra("flip_continue_result", -1);
                } catch (Exception e) {
                    VLog.e(TAG, e.toString());
                }

                boolean state = CommonUtils.getFlipState();
                VLog.d(TAG, "flip_continue_result: " + continueRet + " ,state:" + state);
                // 1000 finishes only after a fingerprint check. 1003, 1005 and 1007 also need the
                // flip state to be true, and then lock before finishing. Any other code finishes
                // unconditionally.
                switch (continueRet) {
                    case 1000:
                        if (fingerprintCheck) {
                            finish();
                        }
                        break;
                    case 1003:
                    case 1005:
                    case 1007:
                        if (fingerprintCheck) {
                            if (state) {
                                lockScreen();
                                finish();
                            }
                        }
                        break;
                    default:
                        finish();
                }
            }
        }
    };

    /**
     * Reuses the caller's intent, so its other extras pass through to VerifyActivity; the hint
     * text differs when EnvironmentUtils.isAtSettings reports true.
     */
    private void fillVerifyIntent(Intent intent) {
        if (EnvironmentUtils.isAtSettings(activity)) {
            tipText = activity.getResources().getString(R.string.tips_fingerprint_hints_at_settings);
        } else {
            tipText = activity.getResources().getString(R.string.tips_fingerprint_hints);
        }

        intent.setClass(this, VerifyActivity.class);
        intent.putExtra("vivo_flip_ex_tips", tipText);
        if (fingerprintCheck) {
            intent.putExtra("flip_result", true);
            intent.putExtra("vivo_flip_target_packagename", "com.vivo.xspace");
        }
    }

    // Locks the screen right away
    private void lockScreen() {
        VLog.d(TAG, "lockScreen");
        IWindowManager windowManager = WindowManagerGlobal.getWindowManagerService();
        try {
            // A RemoteException is only logged, so the receiver still finishes afterwards.
            windowManager.lockNow(null);
        } catch (RemoteException e) {
            VLog.e(TAG, "fail to lock screen");
        }
    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        VLog.d(TAG, "FlipExternalActivity onCreate");
        activity = this;

        isFlipDevice = CommonUtils.isFlipDevice();
        // finish() does not return from onCreate, so this path returns itself; the receiver is
        // nulled because it is never registered here.
        if (!isFlipDevice || !CommonUtils.getFlipState()) {
            VLog.d(TAG, "finish IsFlipDevice: " + isFlipDevice);
            flipStateReceiver = null;
            finish();
            return;
        }

        VLog.d(TAG, "need regis-flipContinueStateReceiver:" + isFlipDevice);
        if (isFlipDevice) {
            registerReceiver(flipStateReceiver, new IntentFilter("com.vivo.fliplauncher.flip_continue_result"));
        } else {
            flipStateReceiver = null;
        }

        launchIntent = getIntent();
        if (launchIntent != null) {
            fingerprintCheck = launchIntent.getBooleanExtra("func_fingerprint_check",
                    false);
            if (fingerprintCheck) {
                fillVerifyIntent(launchIntent);
                try {
                    // A failed start is caught and logged, and the activity stays up waiting for
                    // the broadcast.
                    startActivity(launchIntent);
                } catch (Exception e) {
                    VLog.d(TAG, "outer e:" + e.toString());
                }
            }
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (null != flipStateReceiver) {
            VLog.d(TAG, "unregis-flipContinueStateReceiver");
            unregisterReceiver(flipStateReceiver);
        }

        VLog.d(TAG, "FlipExternalActivity onDestroy");
    }
}
