/*
 * Thin static wrappers that forward initialisation, run-environment selection and tips navigation
 * to the TipsHelperSdk singleton, so callers never touch the SDK directly.
 */
package app.compat.util;

import android.content.Context;

import com.vivo.tipshelper.TipsHelperSdk;
import com.vivo.tipshelper.data.NetEnv;

public class TipsHelperUtils {

    public static void initTipsHelper(Context context) {
        TipsHelperSdk.getInstance().init(context);
    }

    public static void jumpToTips(Context context, int bizId, boolean needImmediate) {
        TipsHelperSdk.getInstance().jumpToTips(context, bizId, needImmediate);
    }

    public static void setRunEnv(NetEnv env) {
        TipsHelperSdk.getInstance().setRunEnv(env);
    }
}
