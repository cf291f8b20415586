/*
 * Holds integer IDs for the custom attributes read by the thumb selector and the toast. The same
 * values appear again, in this order, in the VThumbSelector and VTheme arrays of R$styleable.
 */
package com.torviria.widget.components.indexbar;

public final class R$attr {
    public static final int autoSwitchHeight = 0x7f040059;
    public static final int thumbSelectorActiveColor = 0x7f040513;
    public static final int thumbSelectorActiveHeight = 0x7f040514;
    public static final int thumbSelectorActiveRadius = 0x7f040515;
    public static final int thumbSelectorActiveWidth = 0x7f040516;
    public static final int thumbSelectorFollowColor = 0x7f040517;
    public static final int thumbSelectorFollowRadius = 0x7f040518;
    public static final int thumbSelectorTextColor = 0x7f040519;
    public static final int thumbSelectorTextSize = 0x7f04051a;
    public static final int toastTextStyle = 0x7f040539;
    
    /**
     * The private constructor stops instances; only the static constants are used.
     */
    private R$attr() {}
}
