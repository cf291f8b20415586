// Stand-in for the vendor widget library's com.torviria.widget.responsive.ResponsiveStateProvider (not on Maven Central).
package com.torviria.widget.responsive;

import android.app.Activity;
import android.content.Context;
import android.content.ContextWrapper;
import android.util.FtDeviceInfo;

/** Works out the responsive state of a context from the device type and its activity's window. */
public class ResponsiveStateProvider {
    public static ResponsiveState getResponsiveState(Context context) {
        ResponsiveState state = new ResponsiveState();
        String type = new FtDeviceInfo().getDeviceType();
        if ("tablet".equals(type)) {
            state.deviceType = ResponsiveState.DEVICE_TYPE_PAD;
        } else if ("foldable".equals(type)) {
            state.deviceType = ResponsiveState.DEVICE_TYPE_FOLDABLE;
        }
        if (context != null) {
            state.orientation = context.getResources().getConfiguration().orientation;
        }
        Activity activity = findActivity(context);
        if (activity != null) {
            if (activity.isInPictureInPictureMode()) {
                state.windowStatus = ResponsiveState.WINDOW_STATUS_PICTURE_IN_PICTURE;
            } else if (activity.isInMultiWindowMode()) {
                state.windowStatus = ResponsiveState.WINDOW_STATUS_MULTI_WINDOW;
            }
        }
        return state;
    }

    static Activity findActivity(Context context) {
        while (context instanceof ContextWrapper) {
            if (context instanceof Activity) {
                return (Activity) context;
            }
            context = ((ContextWrapper) context).getBaseContext();
        }
        return null;
    }
}
