/*
 * Maps style resource names to integer IDs. Underscores stand for the dots of Android's style
 * naming, so Vigour_Widget_VThumbSelector_Dark is the dark child of Vigour_Widget_VThumbSelector.
 */
package com.torviria.widget.components.indexbar;

public final class R$style {
    public static final int Style = 0x7f10017b;
    public static final int Style_Vigour = 0x7f10017c;
    public static final int Style_Vigour_VToastThumb = 0x7f10017f;
    public static final int Vigour = 0x7f1002cd;
    public static final int Vigour_Widget = 0x7f1002d8;
    public static final int Vigour_Widget_VThumbSelector = 0x7f1002e0;
    public static final int Vigour_Widget_VThumbSelector_Dark = 0x7f1002e1;
    public static final int Vigour_Widget_VThumbSelector_Light = 0x7f1002e2;
    public static final int Vigour_Widget_VToastThumb = 0x7f1002e3;
    public static final int Vigour_Widget_VToastThumb_Dark = 0x7f1002e4;
    public static final int Vigour_Widget_VToastThumb_Light = 0x7f1002e5;
    /**
     * PopupAnimation is the only toast thumb entry that is not a dark or light variant.
     */
    public static final int Vigour_Widget_VToastThumb_PopupAnimation = 0x7f1002e6;
    private R$style() {}
}
