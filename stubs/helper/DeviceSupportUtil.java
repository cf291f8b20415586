// Stand-in for the vendor tips SDK's device check helper.DeviceSupportUtil (not on Maven Central).
package helper;

import android.content.Context;

import com.vivo.tipshelper.util.common.TipsUtils;

/** Whether this device offers the tips app's online customer service. */
public final class DeviceSupportUtil {
    private DeviceSupportUtil() {
    }

    /** The service is part of the tips app, so it is offered when that app is installed. */
    public static boolean isSupported(Context context) {
        return TipsUtils.getTipsVersionCode(context) > 0;
    }
}
