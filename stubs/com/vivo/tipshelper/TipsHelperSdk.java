// Stand-in for the vendor tips SDK's entry point com.vivo.tipshelper.TipsHelperSdk (not on Maven Central).
package com.vivo.tipshelper;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import com.vivo.tipshelper.data.NetEnv;
import com.vivo.tipshelper.util.common.SLog;

import device.TipsServerConfig;

/**
 * Opens the tips list page (TipsJumperActivity) for a business id, against the server environment
 * the host app chose.
 */
public final class TipsHelperSdk {
    private static final String TAG = "TipsHelperSdk";
    private static final String JUMPER_ACTIVITY = "com.vivo.tipshelper.ui.TipsJumperActivity";
    private static volatile TipsHelperSdk instance;

    private Context appContext;

    private TipsHelperSdk() {
    }

    public static TipsHelperSdk getInstance() {
        if (instance == null) {
            synchronized (TipsHelperSdk.class) {
                if (instance == null) {
                    instance = new TipsHelperSdk();
                }
            }
        }
        return instance;
    }

    public void init(Context context) {
        if (context != null) {
            appContext = context.getApplicationContext() != null ? context.getApplicationContext() : context;
        }
    }

    public void setRunEnv(NetEnv env) {
        TipsServerConfig.setEnv(env);
    }

    /**
     * Starts the tips page filtered to bizId. The page has no configuration to wait for here, so
     * it opens at once whatever needImmediate says.
     */
    public void jumpToTips(Context context, int bizId, boolean needImmediate) {
        Context ctx = context != null ? context : appContext;
        if (ctx == null) {
            SLog.e(TAG, "jumpToTips: no context, call init first");
            return;
        }
        SLog.d(TAG, "jumpToTips bizId=" + bizId + " needImmediate=" + needImmediate);
        Intent intent = new Intent();
        intent.setClassName(ctx, JUMPER_ACTIVITY);
        intent.putExtra("jumpId", bizId);
        intent.putExtra("needFilter", true);
        if (!(ctx instanceof Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        try {
            ctx.startActivity(intent);
        } catch (Exception e) {
            SLog.e(TAG, "jumpToTips failed", e);
        }
    }
}
