/*
 * Groups attribute IDs into arrays for Android's obtainStyledAttributes, and the index constants
 * give each attribute's position in the returned TypedArray. The VThumbSelector array holds
 * exactly the thumb selector values of R$attr, in the same order.
 */
package com.torviria.widget.components.indexbar;

public final class R$styleable {

    public static final int[] VTheme = {
        0x7f040539, 0x7f040568, 0x7f040576, 0x7f040577, 0x7f040578,
        0x7f040579
    };

    /**
     * Index 0 of VTheme matches R$attr.toastTextStyle, while indices 1 to 5 point at attributes
     * with no constant in R$attr.
     */
    public static final int VTheme_toastTextStyle = 0;

    public static final int VTheme_vActionButtonStyle = 1;

    public static final int VTheme_vToolBarEditButtonStyle = 2;

    public static final int VTheme_vToolBarEditCenterTitleStyle = 3;

    public static final int VTheme_vToolbarNavigationButtonStyle = 4;

    public static final int VTheme_vToolbarStyle = 5;

    public static final int[] VThumbSelector = {
        0x7f040059, 0x7f040513, 0x7f040514, 0x7f040515, 0x7f040516,
        0x7f040517, 0x7f040518, 0x7f040519, 0x7f04051a
    };

    /**
     * Each index must equal its attribute's position in the array above; with nine entries,
     * autoSwitchHeight is 0 and thumbSelectorTextSize is 8.
     */
    public static final int VThumbSelector_autoSwitchHeight = 0;

    public static final int VThumbSelector_thumbSelectorActiveColor = 1;

    public static final int VThumbSelector_thumbSelectorActiveHeight = 2;

    public static final int VThumbSelector_thumbSelectorActiveRadius = 3;

    public static final int VThumbSelector_thumbSelectorActiveWidth = 4;

    public static final int VThumbSelector_thumbSelectorFollowColor = 5;

    public static final int VThumbSelector_thumbSelectorFollowRadius = 6;

    public static final int VThumbSelector_thumbSelectorTextColor = 7;

    public static final int VThumbSelector_thumbSelectorTextSize = 8;

    private R$styleable() {}
}
