/*
 * Maps the dimension resource names for the thumb selector and toast to integer IDs. They cover
 * sizes, padding, corner size and the auto-switch height.
 */
package com.torviria.widget.components.indexbar;

public final class R$dimen {
    public static final int vigour_tmbsel_autoswitch_height = 0x7f0704a5;
    public static final int vigour_tmbsel_min_width = 0x7f0704a6;
    public static final int vigour_tmbsel_text_size = 0x7f0704a7;
    public static final int vigour_tmbsel_top_and_bottom_padding = 0x7f0704a8;
    public static final int vigour_tmbtoast_corner_size = 0x7f0704a9;
    public static final int vigour_tmbtoast_height = 0x7f0704aa;
    public static final int vigour_tmbtoast_text_size = 0x7f0704ab;
    public static final int vigour_tmbtoast_width = 0x7f0704ac;
    /**
     * The private constructor blocks instances; only the static constants are read.
     */
    private R$dimen() {}
}
