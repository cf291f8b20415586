/*
 * Maps the color resource names used by the index bar and its toast thumb to integer IDs, so
 * callers refer to colors by name rather than by raw number.
 */
package com.torviria.widget.components.indexbar;

public final class R$color {
    public static final int torviria_vindexbar_active_color_rom14_0 = 0x7f060175;
    public static final int torviria_vindexbar_hover_color_rom14_0 = 0x7f060176;
    public static final int torviria_vindexbar_text_color = 0x7f060177;
    public static final int torviria_vindexbar_tmbtoast_bground_color = 0x7f060178;
    public static final int torviria_vindexbar_tmbtoast_bground_color_compare = 0x7f060179;
    public static final int torviria_vindexbar_tmbtoast_text_color = 0x7f06017a;
    /**
     * The vigour_ entries pair dark and light colors for the toast background and text, next to a
     * single normal selector background color.
     */
    public static final int vigour_tmbsel_bgcolor_normal = 0x7f060297;
    public static final int vigour_tmbtoast_bground_color_dark = 0x7f060298;
    public static final int vigour_tmbtoast_bground_color_light = 0x7f060299;
    public static final int vigour_tmbtoast_text_color_dark = 0x7f06029a;
    public static final int vigour_tmbtoast_text_color_light = 0x7f06029b;
    private R$color() {}
}
