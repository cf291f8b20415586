/*
 * Maps four drawable resource names to integer IDs: backgrounds for the toast selector and the
 * toast thumb, in dark and light forms.
 */
package com.torviria.widget.components.indexbar;

public final class R$drawable {
    public static final int torviria_toastselctor_bground_rom13_5 = 0x7f08061a;
    public static final int torviria_toastselector_bground_dark_rom13_5 = 0x7f08061b;
    public static final int torviria_toastthumb_background_dark_rom13_5 = 0x7f08061c;
    public static final int torviria_toastthumb_background_light_rom13_5 = 0x7f08061d;
    private R$drawable() {}
}
