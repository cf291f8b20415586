/*
 * Converts dp to pixels and decides whether animations are effectively off, from both the global
 * settings and the window manager's reported scale. The display density and the window manager
 * binder are fetched on first use and kept in static fields, so later calls reuse them.
 */
package com.vivo.xspace.common.data.utils;

import android.content.Context;
import android.os.RemoteException;
import android.os.ServiceManager;
import android.provider.Settings;
import android.text.TextUtils;
import android.view.IWindowManager;

import vivo.util.VLog;

public class AnimUtils {
    private static IWindowManager windowManager;
    /**
     * A negative value marks "not yet read"; the first dpToPx call fills it from that call's
     * context, and later contexts are ignored.
     */
    private static float cachedDensity = -1;
    private static final String ANIMATION_SCALE_WINDOW = "window_animation_scale";
    private static final String ANIMATION_SCALE_TRANSITION = "transition_animation_scale";
    private static final String ANIMATION_SCALE_ANIMATOR = "animator_duration_scale";
    private static final String TAG = "AnimUtils";
    /**
     * Animation scale when the animation is disabled.
     */
    private static String DISABLED_SCALE = "0.0";
    private static final String[] animSettingKeys = {
            ANIMATION_SCALE_WINDOW,
            ANIMATION_SCALE_TRANSITION,
            ANIMATION_SCALE_ANIMATOR,
    };

    public static int dpToPx(Context context, float dpValue) {
        if (cachedDensity < 0) {
            cachedDensity = context.getResources().getDisplayMetrics().density;
        }
        // The cast truncates toward zero: 10.5 dp at density 2.0 gives 21, and 10.7 dp at density
        // 1.5 gives 16 (from 16.05).
        return (int) (dpValue * cachedDensity);
    }

    public static boolean isAnimationDisabled(Context context) {
        boolean isAnimDisable = false;
        // Stops at the first of the three scales stored exactly as "0.0"; an unset key reads as
        // null and does not match.
        for (String key : animSettingKeys) {
            String ret = Settings.Global.getString(context.getContentResolver(), key);
            if (TextUtils.equals(ret, DISABLED_SCALE)) {
                isAnimDisable = true;
                break;
            }
        }
        float animScale;
        if (windowManager == null) {
            windowManager = IWindowManager.Stub.asInterface(ServiceManager.getService("window"));
        }
        try {
            // Without the window service the scale defaults to 1.0, so only the settings check can
            // report animations as disabled.
            if (windowManager == null) {
                animScale = 1.0f;
            } else {
                animScale = windowManager.getAnimationScale(2);
            }
        } catch (RemoteException e) {
            VLog.e(TAG, e.toString());
            // A failed remote call sets the scale to 0, which the final check treats as disabled.
            animScale = 0;
        }
        VLog.d(TAG, "isAnimDisable: " + isAnimDisable + " ,scale:" + animScale);
        return isAnimDisable || animScale <= 0;
    }
}
