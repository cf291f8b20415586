/*
 * Holds the int IDs of the anim resource group as public static final constants, so other code
 * names a resource by field rather than by a raw number. All 144 values share the upper half
 * 0x7f01, and the lower half counts up by one per field in declaration order from 0x0000 to
 * 0x008f, so no two fields hold the same value. Each initializer is a constant expression, so the
 * Java compiler copies the number into every class that reads the field, and a changed value
 * reaches those classes only when they are recompiled. The values also work as switch case labels,
 * and since none repeat, such a switch has no clashing labels.
 */
package com.vivo.xspace;

/**
 * Declared final and, with the private constructor at the end, never instantiated or extended; the
 * class exists only to scope the constants.
 */
public final class R$anim {
    
    /**
     * Lower half 0x0000 makes this index 0, and every later field adds one, so a field's low 16
     * bits equal its zero-based position in the list.
     */
    public static final int abc_fade_in = 0x7f010000;
    
    public static final int abc_fade_out = 0x7f010001;
    
    public static final int abc_grow_fade_in_from_bottom = 0x7f010002;
    
    /**
     * This enter entry and the exit entry below sit at adjacent indexes, 0x0003 and 0x0004, but
     * nothing links them beyond that, so each must be referenced through its own field.
     */
    public static final int abc_popup_enter = 0x7f010003;
    
    public static final int abc_popup_exit = 0x7f010004;
    
    public static final int abc_shrink_fade_out_from_bottom = 0x7f010005;
    
    public static final int abc_slide_in_bottom = 0x7f010006;
    
    public static final int abc_slide_in_top = 0x7f010007;
    
    public static final int abc_slide_out_bottom = 0x7f010008;
    
    public static final int abc_slide_out_top = 0x7f010009;
    
    /**
     * Worked example of the index rule: 0x7f01000b has low half 0x000b, which is 11, so
     * abc_tooltip_exit is the twelfth field, counting abc_fade_in as the first.
     */
    public static final int abc_tooltip_enter = 0x7f01000a;
    
    public static final int abc_tooltip_exit = 0x7f01000b;
    
    public static final int activity_close_exit = 0x7f01000c;
    
    public static final int activity_open_enter = 0x7f01000d;
    
    public static final int activity_open_exit = 0x7f01000e;
    
    /**
     * The six btn_checkbox fields run 0x000f through 0x0014 without a gap, one value per name.
     */
    public static final int btn_checkbox_to_checked_box_inner_merged_animation = 0x7f01000f;
    
    public static final int btn_checkbox_to_checked_box_outer_merged_animation = 0x7f010010;
    
    public static final int btn_checkbox_to_checked_icon_null_animation = 0x7f010011;
    
    public static final int btn_checkbox_to_unchecked_box_inner_merged_animation = 0x7f010012;
    
    public static final int btn_checkbox_to_unchecked_check_path_merged_animation = 0x7f010013;
    
    public static final int btn_checkbox_to_unchecked_icon_null_animation = 0x7f010014;
    
    /**
     * The six btn_radio fields follow straight on at 0x0015 through 0x001a, and the to_off and
     * to_on entries each get their own value even where the rest of the name matches.
     */
    public static final int btn_radio_to_off_mtrl_dot_group_animation = 0x7f010015;
    
    public static final int btn_radio_to_off_mtrl_ring_outer_animation = 0x7f010016;
    
    public static final int btn_radio_to_off_mtrl_ring_outer_path_animation = 0x7f010017;
    
    public static final int btn_radio_to_on_mtrl_dot_group_animation = 0x7f010018;
    
    public static final int btn_radio_to_on_mtrl_ring_outer_animation = 0x7f010019;
    
    public static final int btn_radio_to_on_mtrl_ring_outer_path_animation = 0x7f01001a;
    
    public static final int design_bottom_sheet_slide_in = 0x7f01001b;
    
    public static final int design_bottom_sheet_slide_out = 0x7f01001c;
    
    public static final int design_snackbar_in = 0x7f01001d;
    
    public static final int design_snackbar_out = 0x7f01001e;
    
    public static final int dialog_enter_interpolator = 0x7f01001f;
    
    public static final int dialog_exit_interpolator = 0x7f010020;
    
    public static final int dialog_window_enter_bottom = 0x7f010021;
    
    public static final int dialog_window_exit_bottom = 0x7f010022;
    
    public static final int file_number_path_interpolator = 0x7f010023;
    
    public static final int file_statistics_path_interpolator = 0x7f010024;
    
    public static final int fragment_fast_out_extra_slow_in = 0x7f010025;
    
    /**
     * Eight main_item_popup fields, 0x0026 through 0x002d, cover four left/right and top/bottom
     * variants, each with an enter ID exactly one below its exit ID, e.g. left_bottom_enter 0x0026
     * and left_bottom_exit 0x0027.
     */
    public static final int main_item_popup_left_bottom_enter = 0x7f010026;
    
    public static final int main_item_popup_left_bottom_exit = 0x7f010027;
    
    public static final int main_item_popup_left_top_enter = 0x7f010028;
    
    public static final int main_item_popup_left_top_exit = 0x7f010029;
    
    public static final int main_item_popup_right_bottom_enter = 0x7f01002a;
    
    public static final int main_item_popup_right_bottom_exit = 0x7f01002b;
    
    public static final int main_item_popup_right_top_enter = 0x7f01002c;
    
    public static final int main_item_popup_right_top_exit = 0x7f01002d;
    
    public static final int main_item_touch_down = 0x7f01002e;
    
    public static final int mtrl_bottom_sheet_slide_in = 0x7f01002f;
    
    public static final int mtrl_bottom_sheet_slide_out = 0x7f010030;
    
    public static final int mtrl_card_lowers_interpolator = 0x7f010031;
    
    /**
     * The torviria entries from here through 0x0052 carry rom digits in their names, but the ID
     * does not depend on those digits; this one is simply the next index, 0x0032.
     */
    public static final int torviria_anim_fab_down_rom14_0 = 0x7f010032;
    
    public static final int torviria_anim_fab_up_rom14_0 = 0x7f010033;
    
    public static final int torviria_anim_touch_down_interpolator_rom13_0 = 0x7f010034;
    
    public static final int torviria_anim_touch_up_interpolator_rom13_0 = 0x7f010035;
    
    public static final int torviria_dialog_center_window_enter_interpolator_rom13_5 = 0x7f010036;
    
    public static final int torviria_dialog_center_window_enter_interpolator_rom13_5_loading = 0x7f010037;
    
    public static final int torviria_dialog_center_window_enter_interpolator_second_rom13_5 = 0x7f010038;
    
    public static final int torviria_dialog_center_window_enter_rom_13_5 = 0x7f010039;
    
    public static final int torviria_dialog_center_window_enter_rom_13_5_loading = 0x7f01003a;
    
    public static final int torviria_dialog_center_window_exit_interpolator_rom13_5 = 0x7f01003b;
    
    public static final int torviria_dialog_center_window_exit_rom13_5 = 0x7f01003c;
    
    public static final int torviria_dialog_center_window_exit_rom13_5_loading = 0x7f01003d;
    
    /**
     * Index check: 0x003e is 62, and exactly 62 fields come before this one, from abc_fade_in at
     * 0x0000 up to torviria_dialog_center_window_exit_rom13_5_loading at 0x003d.
     */
    public static final int torviria_dialog_center_window_interpolator_rom13_5 = 0x7f01003e;
    
    public static final int torviria_dialog_menu_enter_interpolator_rom13_5 = 0x7f01003f;
    
    public static final int torviria_dialog_menu_enter_interpolator_rom14_0_ime = 0x7f010040;
    
    public static final int torviria_dialog_menu_exit_interpolator_rom13_5 = 0x7f010041;
    
    public static final int torviria_dialog_menu_exit_interpolator_rom14_0 = 0x7f010042;
    
    public static final int torviria_dialog_menu_exit_interpolator_rom14_0_ime = 0x7f010043;
    
    public static final int torviria_dialog_menu_exit_interpolator_rom14_0_ime_alpha = 0x7f010044;
    
    public static final int torviria_dialog_menu_window_enter_rom13_5 = 0x7f010045;
    
    public static final int torviria_dialog_menu_window_enter_rom14_0_ime = 0x7f010046;
    
    public static final int torviria_dialog_menu_window_enter_special = 0x7f010047;
    
    public static final int torviria_dialog_menu_window_enter_spring_back_interpolator_rom13_5 = 0x7f010048;
    
    public static final int torviria_dialog_menu_window_exit_rom13_5 = 0x7f010049;
    
    public static final int torviria_dialog_menu_window_exit_rom14_0 = 0x7f01004a;
    
    public static final int torviria_dialog_menu_window_exit_rom14_0_ime = 0x7f01004b;
    
    public static final int torviria_dialog_menu_window_exit_special = 0x7f01004c;
    
    public static final int torviria_dialog_menu_window_exit_spring_back_interpolator_rom13_5 = 0x7f01004d;
    
    public static final int torviria_indexbar_popup_dismiss_rom14_0 = 0x7f01004e;
    
    public static final int torviria_indexbar_popup_interpolator_rom14_0 = 0x7f01004f;
    
    public static final int torviria_indexbar_popup_show_rom14_0 = 0x7f010050;
    
    public static final int torviria_indexbar_popup_translate_interpolar_rom14_0 = 0x7f010051;
    
    public static final int torviria_indexbar_popup_view_show_rom14_0 = 0x7f010052;
    
    /**
     * The 21 originui_vcheckbox fields take 0x0053 through 0x0067; the digit groups in their names
     * are only text, and each value comes from position alone, so the first one, with
     * 013_046_024_10, is just 0x0053.
     */
    public static final int originui_vcheckbox_013_046_024_10_interpolator = 0x7f010053;
    
    public static final int originui_vcheckbox_013_0_0833_10_interpolator = 0x7f010054;
    
    public static final int originui_vcheckbox_0167_0167_0833_0833_interpolator = 0x7f010055;
    
    public static final int originui_vcheckbox_0167_0167_0833_10_interpolator = 0x7f010056;
    
    public static final int originui_vcheckbox_0167_0167_083_10_interpolator = 0x7f010057;
    
    public static final int originui_vcheckbox_0167_0_024_10_interpolator = 0x7f010058;
    
    public static final int originui_vcheckbox_0167_0_025_10_interpolator = 0x7f010059;
    
    public static final int originui_vcheckbox_0167_0_0833_10_interpolator = 0x7f01005a;
    
    public static final int originui_vcheckbox_017_0_025_10_interpolator = 0x7f01005b;
    
    public static final int originui_vcheckbox_017_0_0833_0793_interpolator = 0x7f01005c;
    
    public static final int originui_vcheckbox_017_0_0833_0833_interpolator = 0x7f01005d;
    
    public static final int originui_vcheckbox_017_0_0833_10_interpolator = 0x7f01005e;
    
    public static final int originui_vcheckbox_017_0_083_10_interpolator = 0x7f01005f;
    
    public static final int originui_vcheckbox_01_0001_0714_10_interpolator = 0x7f010060;
    
    public static final int originui_vcheckbox_0248_0_0232_10_interpolator = 0x7f010061;
    
    public static final int originui_vcheckbox_025_0173_025_10_interpolator = 0x7f010062;
    
    public static final int originui_vcheckbox_028_04_02_10_interpolator = 0x7f010063;
    
    public static final int originui_vcheckbox_028_0_024_10_interpolator = 0x7f010064;
    
    public static final int originui_vcheckbox_033_0_025_10_interpolator = 0x7f010065;
    
    public static final int originui_vcheckbox_033_0_067_10_interpolator = 0x7f010066;
    
    public static final int originui_vcheckbox_0_0_062_10_interpolator = 0x7f010067;
    
    /**
     * After the originui block the torviria names resume at 0x0068 and go on to 0x0079, so the ID
     * order in this class does not follow the alphabetical order of the names.
     */
    public static final int torviria_vlinearmenu_anim_layout_touch_down_interpolator_rom13_5 = 0x7f010068;
    
    public static final int torviria_vlinearmenu_anim_layout_touch_up_interpolator_rom13_5 = 0x7f010069;
    
    /**
     * Twelve vlistpopupwindow window fields take 0x006a through 0x0075: the six enter fields come
     * first in up_center, up_left, up_right, down_center, down_left, down_right order, then the
     * six exit fields in the same order, and the four interpolator fields after them take 0x0076
     * through 0x0079.
     */
    public static final int torviria_vlistpopupwindow_window_enter_anim_up_center_anim_rom13_0 = 0x7f01006a;
    
    public static final int torviria_vlistpopupwindow_window_enter_anim_up_left_anim_rom13_0 = 0x7f01006b;
    
    public static final int torviria_vlistpopupwindow_window_enter_anim_up_right_anim_rom13_0 = 0x7f01006c;
    
    public static final int torviria_vlistpopupwindow_window_enter_down_center_anim_rom13_0 = 0x7f01006d;
    
    public static final int torviria_vlistpopupwindow_window_enter_down_left_anim_rom13_0 = 0x7f01006e;
    
    public static final int torviria_vlistpopupwindow_window_enter_down_right_anim_rom13_0 = 0x7f01006f;
    
    public static final int torviria_vlistpopupwindow_window_exit_anim_up_center_anim_rom13_0 = 0x7f010070;
    
    public static final int torviria_vlistpopupwindow_window_exit_anim_up_left_anim_rom13_0 = 0x7f010071;
    
    public static final int torviria_vlistpopupwindow_window_exit_anim_up_right_anim_rom13_0 = 0x7f010072;
    
    public static final int torviria_vlistpopupwindow_window_exit_down_center_anim_rom13_0 = 0x7f010073;
    
    public static final int torviria_vlistpopupwindow_window_exit_down_left_anim_rom13_0 = 0x7f010074;
    
    public static final int torviria_vlistpopupwindow_window_exit_down_right_anim_rom13_0 = 0x7f010075;
    
    public static final int torviria_vlistpopupwindow_window_interpolator_enter_alpha_rom13_0 = 0x7f010076;
    
    public static final int torviria_vlistpopupwindow_window_interpolator_enter_scale_rom13_0 = 0x7f010077;
    
    public static final int torviria_vlistpopupwindow_window_interpolator_enter_spring_scale_rom13_0 = 0x7f010078;
    
    public static final int torviria_vlistpopupwindow_window_interpolator_exit_alpha_scale_rom13_0 = 0x7f010079;
    
    /**
     * The four search fields, 0x007a through 0x007d, place each alpha variant directly after its
     * base entry.
     */
    public static final int search_enter = 0x7f01007a;
    
    public static final int search_enter_alpha = 0x7f01007b;
    
    public static final int search_exit = 0x7f01007c;
    
    public static final int search_exit_alpha = 0x7f01007d;
    
    public static final int slide_in_down = 0x7f01007e;
    
    public static final int slide_out_up = 0x7f01007f;
    
    /**
     * The 16 vigour fields fill 0x0080 through 0x008f and end the group.
     */
    public static final int vigour_button_touch_down_interpolator = 0x7f010080;
    
    public static final int vigour_button_touch_up_interpolator = 0x7f010081;
    
    public static final int vigour_dialog_input_enter_interpolator = 0x7f010082;
    
    public static final int vigour_dialog_input_exit_interpolator = 0x7f010083;
    
    public static final int vigour_dialog_input_exit_interpolator_alpha = 0x7f010084;
    
    public static final int vigour_dialog_input_window_enter = 0x7f010085;
    
    public static final int vigour_dialog_input_window_exit = 0x7f010086;
    
    public static final int vigour_imageicon_touch_down_interpolator = 0x7f010087;
    
    public static final int vigour_imageicon_touch_up_interpolator = 0x7f010088;
    
    public static final int vigour_list_popwindow_alpha_enter_interpolator = 0x7f010089;
    
    public static final int vigour_list_popwindow_alpha_exit_interpolator = 0x7f01008a;
    
    public static final int vigour_list_popwindow_scale_enter_interpolator = 0x7f01008b;
    
    public static final int vigour_list_popwindow_scale_enter_spring_interpolator = 0x7f01008c;
    
    public static final int vigour_list_popwindow_scale_exit_interpolator = 0x7f01008d;
    
    public static final int vigour_menu_window_enter_2236 = 0x7f01008e;
    
    /**
     * Last field: 0x008f is 143, matching 144 fields counted from index 0.
     */
    public static final int vigour_menu_window_exit_2236 = 0x7f01008f;
    
    /**
     * Private and empty, so the class is used only through its static fields; nothing inside the
     * class calls it.
     */
    private R$anim() {}
}
