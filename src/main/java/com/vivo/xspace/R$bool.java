/*
 * Holds nine int IDs for the bool resource group, 0x7f050000 through 0x7f050008 in declaration
 * order, as constants in a final class that its private constructor keeps from being instantiated.
 */
package com.vivo.xspace;

public final class R$bool {
    
    /**
     * Index 0 of the group; each later field adds one.
     */
    public static final int abc_action_bar_embed_tabs = 0x7f050000;
    
    public static final int abc_config_actionMenuItemAllCaps = 0x7f050001;
    
    public static final int config_materialPreferenceIconSpaceReserved = 0x7f050002;
    
    public static final int iso_file_check_guide_eng = 0x7f050003;
    
    public static final int mtrl_btn_textappearance_all_caps = 0x7f050004;
    
    public static final int torviria_vtoolbar_drawInEdit_rom13_5 = 0x7f050005;
    
    public static final int torviria_vtoolbar_isuselandstylewhenorientationland_rom13_5 = 0x7f050006;
    
    public static final int security_title_bar_need_show = 0x7f050007;
    
    public static final int settings_fixed_entrance_guide_eng = 0x7f050008;
    
    private R$bool() {}
}
