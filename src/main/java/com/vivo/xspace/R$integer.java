/*
 * Holds the int IDs of the integer resource group as public static final constants. Its 51 values
 * share the upper half 0x7f0b, whose second byte sets them apart from the anim, animator, array,
 * bool and fraction groups, and the lower half counts up by one per field from 0x0000 to 0x0032.
 * Every field holds an ID in the 0x7f0b range, not a duration, count or height, so duration holds
 * 0x7f0b0009 whatever its name suggests.
 */
package com.vivo.xspace;

/**
 * Final, with a private constructor, so the class only scopes its constants.
 */
public final class R$integer {
    
    /**
     * Index 0; a field's low 16 bits equal its zero-based position, e.g. duration at 0x0009 is the
     * tenth field.
     */
    public static final int abc_config_activityDefaultDur = 0x7f0b0000;
    
    public static final int abc_config_activityShortDur = 0x7f0b0001;
    
    public static final int app_bar_elevation_anim_duration = 0x7f0b0002;
    
    public static final int bottom_sheet_slide_duration = 0x7f0b0003;
    
    public static final int cancel_button_image_alpha = 0x7f0b0004;
    
    public static final int config_tooltipAnimTime = 0x7f0b0005;
    
    public static final int design_snackbar_text_max_lines = 0x7f0b0006;
    
    public static final int design_tab_indicator_anim_duration_ms = 0x7f0b0007;
    
    /**
     * down_duration at 0x0008 and up_duration at 0x0032 are far apart, so IDs with related names
     * need not be adjacent.
     */
    public static final int down_duration = 0x7f0b0008;
    
    public static final int duration = 0x7f0b0009;
    
    public static final int hide_password_duration = 0x7f0b000a;
    
    /**
     * The six material_motion_duration fields run 0x000b through 0x0010 in long, medium, then
     * short order, each _1 before its _2.
     */
    public static final int material_motion_duration_long_1 = 0x7f0b000b;
    
    public static final int material_motion_duration_long_2 = 0x7f0b000c;
    
    public static final int material_motion_duration_medium_1 = 0x7f0b000d;
    
    public static final int material_motion_duration_medium_2 = 0x7f0b000e;
    
    public static final int material_motion_duration_short_1 = 0x7f0b000f;
    
    public static final int material_motion_duration_short_2 = 0x7f0b0010;
    
    public static final int material_motion_path = 0x7f0b0011;
    
    public static final int mtrl_badge_max_character_count = 0x7f0b0012;
    
    public static final int mtrl_btn_anim_delay_ms = 0x7f0b0013;
    
    public static final int mtrl_btn_anim_duration_ms = 0x7f0b0014;
    
    public static final int mtrl_calendar_header_orientation = 0x7f0b0015;
    
    public static final int mtrl_calendar_selection_text_lines = 0x7f0b0016;
    
    public static final int mtrl_calendar_year_selector_span = 0x7f0b0017;
    
    public static final int mtrl_card_anim_delay_ms = 0x7f0b0018;
    
    public static final int mtrl_card_anim_duration_ms = 0x7f0b0019;
    
    public static final int mtrl_chip_anim_duration = 0x7f0b001a;
    
    public static final int mtrl_tab_indicator_anim_duration_ms = 0x7f0b001b;
    
    public static final int offSet = 0x7f0b001c;
    
    /**
     * The torviria fields here take 0x001d through 0x0029, and the rom digits in their names do
     * not enter the value.
     */
    public static final int torviria_button_down_duration_rom13_0 = 0x7f0b001d;
    
    public static final int torviria_button_up_duration_rom13_0 = 0x7f0b001e;
    
    public static final int torviria_vbadge_max_character_count_rom13_5 = 0x7f0b001f;
    
    public static final int torviria_vlinearmenu_down_duration_rom13_5 = 0x7f0b0020;
    
    public static final int torviria_vlinearmenu_max_itemcount_rom13_5 = 0x7f0b0021;
    
    public static final int torviria_vlinearmenu_tabletpad_max_itemcount_rom13_5 = 0x7f0b0022;
    
    public static final int torviria_vlinearmenu_up_duration_rom13_5 = 0x7f0b0023;
    
    public static final int torviria_vlistpopupwindow_animation_step_duration_exit_rom13_5 = 0x7f0b0024;
    
    public static final int torviria_vlistpopupwindow_animation_step_duration_rom13_5 = 0x7f0b0025;
    
    public static final int torviria_vlistpopupwindow_item_maxlines_rom13_5 = 0x7f0b0026;
    
    public static final int torviria_vtoolbar_menu_show_maxcount_rom13_5 = 0x7f0b0027;
    
    public static final int torviria_vtoolbar_subtitle_maxlines_rom13_5 = 0x7f0b0028;
    
    public static final int torviria_vtoolbar_title_maxlines_rom13_5 = 0x7f0b0029;
    
    public static final int preferences_detail_pane_weight = 0x7f0b002a;
    
    public static final int preferences_header_pane_weight = 0x7f0b002b;
    
    public static final int show_password_duration = 0x7f0b002c;
    
    public static final int status_bar_notification_info_maxnum = 0x7f0b002d;
    
    public static final int tab_main_height = 0x7f0b002e;
    
    public static final int tab_main_text_weight_rom13_0 = 0x7f0b002f;
    
    public static final int tab_main_text_weight_rom14_0 = 0x7f0b0030;
    
    public static final int tab_sub_height = 0x7f0b0031;
    
    /**
     * Last field: 0x0032 is 50, the zero-based position of the 51st field.
     */
    public static final int up_duration = 0x7f0b0032;
    
    /**
     * Private and empty; nothing in the class calls it.
     */
    private R$integer() {}
}
