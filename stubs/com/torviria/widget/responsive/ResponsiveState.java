// Stand-in for the vendor widget library's responsive-layout state com.torviria.widget.responsive.ResponsiveState (not on Maven Central).
package com.torviria.widget.responsive;

/** What kind of device and window a widget is laid out in. */
public class ResponsiveState {
    public static final int DEVICE_TYPE_PHONE = 0;
    public static final int DEVICE_TYPE_FOLDABLE = 1;
    public static final int DEVICE_TYPE_PAD = 2;

    public static final int WINDOW_STATUS_NORMAL = 1;
    public static final int WINDOW_STATUS_MULTI_WINDOW = 2;
    public static final int WINDOW_STATUS_PICTURE_IN_PICTURE = 256;

    public int deviceType = DEVICE_TYPE_PHONE;
    int windowStatus = WINDOW_STATUS_NORMAL;
    int orientation;

    public int getWindowStatus() {
        return windowStatus;
    }

    public int getOrientation() {
        return orientation;
    }

    public void setOrientation(int orientation) {
        this.orientation = orientation;
    }

    @Override
    public String toString() {
        return "ResponsiveState{deviceType=" + deviceType + ", windowStatus=" + windowStatus
                + ", orientation=" + orientation + "}";
    }
}
