// Stand-in for the vendor tips SDK's view helper device.ViewUtil (not on Maven Central).
package device;

import android.content.Context;
import android.content.res.Configuration;
import android.view.View;

import com.vivo.tipshelper.util.common.ReflectUtil;

/** Null-safe view visibility and the night-mode state. */
public final class ViewUtil {
    private ViewUtil() {
    }

    public static void setViewVisibility(View view, int visibility) {
        if (view != null && view.getVisibility() != visibility) {
            view.setVisibility(visibility);
        }
    }

    public static boolean isUnderNightMode(Context context) {
        if (context == null || context.getResources() == null) {
            return false;
        }
        int night = context.getResources().getConfiguration().uiMode & Configuration.UI_MODE_NIGHT_MASK;
        return night == Configuration.UI_MODE_NIGHT_YES;
    }

    /** Lets the vendor night mode recolour the view (1) or keeps its colours (0). */
    public static void setNightModeEnabled(View view, boolean enabled) {
        ReflectUtil.setViewNightMode(view, enabled ? 1 : 0);
    }
}
