/*
 * Maps two string resource names, a role description and a selected label, to integer IDs.
 */
package com.torviria.widget.components.indexbar;

public final class R$string {
    public static final int torviria_vindex_role_description_rom13_5 = 0x7f0f0145;
    public static final int torviria_vindex_selected = 0x7f0f0146;
    private R$string() {}
}
