/*
 * Holds one public static final int for each named drawable, the identifier a caller passes to
 * Android resource lookups such as Resources.getDrawable or ContextCompat.getDrawable to get the
 * actual image. The class has no state or behavior beyond these constants, and its private
 * constructor stops anyone creating an instance. In this listing, the values rise in the same
 * order as the alphabetical names. The values are not contiguous, though, so a caller must always
 * refer to a constant by name.
 */
package com.google.android.material;

public final class R$drawable {
    /**
     * Each field is a plain int identifier, not a Drawable, so holding one loads nothing. Java
     * treats these fields as constant variables, so any class that reads one embeds the value
     * itself when it is built. Editing a value here does not change classes already built against
     * the old one.
     */
    public static final int abc_ab_share_pack_mtrl_alpha = 0x7f0804e0;
    public static final int abc_action_bar_item_background_material = 0x7f0804e1;
    public static final int abc_btn_borderless_material = 0x7f0804e2;
    public static final int abc_btn_check_material = 0x7f0804e3;
    public static final int abc_btn_check_material_anim = 0x7f0804e4;
    /**
     * Names that differ only by a suffix still get separate identifiers. Here 0x7f0804e5 and
     * 0x7f0804e6 are consecutive but unrelated in meaning, so never reach the next item by adding
     * one.
     */
    public static final int abc_btn_check_to_on_mtrl_000 = 0x7f0804e5;
    public static final int abc_btn_check_to_on_mtrl_015 = 0x7f0804e6;
    public static final int abc_btn_colored_material = 0x7f0804e7;
    public static final int abc_btn_default_mtrl_shape = 0x7f0804e8;
    public static final int abc_btn_radio_material = 0x7f0804e9;
    public static final int abc_btn_radio_material_anim = 0x7f0804ea;
    public static final int abc_btn_radio_to_on_mtrl_000 = 0x7f0804eb;
    public static final int abc_btn_radio_to_on_mtrl_015 = 0x7f0804ec;
    public static final int abc_btn_switch_to_on_mtrl_00001 = 0x7f0804ed;
    public static final int abc_btn_switch_to_on_mtrl_00012 = 0x7f0804ee;
    public static final int abc_cab_background_internal_bg = 0x7f0804ef;
    public static final int abc_cab_background_top_material = 0x7f0804f0;
    public static final int abc_cab_background_top_mtrl_alpha = 0x7f0804f1;
    /**
     * Passing an identifier that the running app's resources do not contain makes the lookup throw
     * Resources.NotFoundException rather than return null. The value stored here is not checked
     * against those resources until it is used.
     */
    public static final int abc_control_background_material = 0x7f0804f2;
    public static final int abc_dialog_material_background = 0x7f0804f3;
    public static final int abc_edit_text_material = 0x7f0804f4;
    public static final int abc_ic_ab_back_material = 0x7f0804f5;
    public static final int abc_ic_arrow_drop_right_black_24dp = 0x7f0804f6;
    public static final int abc_ic_clear_material = 0x7f0804f7;
    public static final int abc_ic_commit_search_api_mtrl_alpha = 0x7f0804f8;
    public static final int abc_ic_go_search_api_material = 0x7f0804f9;
    public static final int abc_ic_menu_copy_mtrl_am_alpha = 0x7f0804fa;
    public static final int abc_ic_menu_cut_mtrl_alpha = 0x7f0804fb;
    public static final int abc_ic_menu_overflow_material = 0x7f0804fc;
    public static final int abc_ic_menu_paste_mtrl_am_alpha = 0x7f0804fd;
    public static final int abc_ic_menu_selectall_mtrl_alpha = 0x7f0804fe;
    public static final int abc_ic_menu_share_mtrl_alpha = 0x7f0804ff;
    public static final int abc_ic_search_api_material = 0x7f080500;
    public static final int abc_ic_voice_search_api_material = 0x7f080501;
    public static final int abc_item_background_holo_dark = 0x7f080502;
    public static final int abc_item_background_holo_light = 0x7f080503;
    public static final int abc_list_divider_material = 0x7f080504;
    public static final int abc_list_divider_mtrl_alpha = 0x7f080505;
    public static final int abc_list_focused_holo = 0x7f080506;
    public static final int abc_list_longpressed_holo = 0x7f080507;
    public static final int abc_list_pressed_holo_dark = 0x7f080508;
    public static final int abc_list_pressed_holo_light = 0x7f080509;
    public static final int abc_list_selector_background_transition_holo_dark = 0x7f08050a;
    public static final int abc_list_selector_background_transition_holo_light = 0x7f08050b;
    public static final int abc_list_selector_disabled_holo_dark = 0x7f08050c;
    public static final int abc_list_selector_disabled_holo_light = 0x7f08050d;
    public static final int abc_list_selector_holo_dark = 0x7f08050e;
    public static final int abc_list_selector_holo_light = 0x7f08050f;
    public static final int abc_menu_hardkey_panel_mtrl_mult = 0x7f080510;
    public static final int abc_popup_background_mtrl_mult = 0x7f080511;
    public static final int abc_ratingbar_indicator_material = 0x7f080512;
    public static final int abc_ratingbar_material = 0x7f080513;
    public static final int abc_ratingbar_small_material = 0x7f080514;
    public static final int abc_scrubber_control_off_mtrl_alpha = 0x7f080515;
    public static final int abc_scrubber_control_to_pressed_mtrl_000 = 0x7f080516;
    public static final int abc_scrubber_control_to_pressed_mtrl_005 = 0x7f080517;
    public static final int abc_scrubber_primary_mtrl_alpha = 0x7f080518;
    public static final int abc_scrubber_track_mtrl_alpha = 0x7f080519;
    public static final int abc_seekbar_thumb_material = 0x7f08051a;
    public static final int abc_seekbar_tick_mark_material = 0x7f08051b;
    public static final int abc_seekbar_track_material = 0x7f08051c;
    public static final int abc_spinner_mtrl_am_alpha = 0x7f08051d;
    public static final int abc_spinner_textfield_background_material = 0x7f08051e;
    /**
     * The numbering skips here, from 0x7f08051e on the line above to 0x7f080521. The difference is
     * 3, so two values in between have no field in this class. Arithmetic across entries is
     * therefore unsafe.
     */
    public static final int abc_switch_thumb_material = 0x7f080521;
    public static final int abc_switch_track_mtrl_alpha = 0x7f080522;
    public static final int abc_tab_indicator_material = 0x7f080523;
    public static final int abc_tab_indicator_mtrl_alpha = 0x7f080524;
    public static final int abc_text_cursor_material = 0x7f080525;
    /**
     * Another gap: 0x7f080525 above jumps to 0x7f080529 here, so three values between them are
     * absent from this class.
     */
    public static final int abc_textfield_activated_mtrl_alpha = 0x7f080529;
    public static final int abc_textfield_default_mtrl_alpha = 0x7f08052a;
    public static final int abc_textfield_search_activated_mtrl_alpha = 0x7f08052b;
    public static final int abc_textfield_search_default_mtrl_alpha = 0x7f08052c;
    public static final int abc_textfield_search_material = 0x7f08052d;
    public static final int abc_vector_test = 0x7f08052e;
    /**
     * The step from 0x7f08052e to 0x7f08053b skips twelve values. Any table or switch keyed on
     * these identifiers has to list each constant explicitly.
     */
    public static final int avd_hide_password = 0x7f08053b;
    public static final int avd_show_password = 0x7f08053c;
    public static final int btn_checkbox_checked_mtrl = 0x7f080546;
    public static final int btn_checkbox_checked_to_unchecked_mtrl_animation = 0x7f080547;
    public static final int btn_checkbox_unchecked_mtrl = 0x7f080548;
    public static final int btn_checkbox_unchecked_to_checked_mtrl_animation = 0x7f080549;
    public static final int btn_radio_off_mtrl = 0x7f08054a;
    public static final int btn_radio_off_to_on_mtrl_animation = 0x7f08054b;
    public static final int btn_radio_on_mtrl = 0x7f08054c;
    public static final int btn_radio_on_to_off_mtrl_animation = 0x7f08054d;
    /**
     * Values in a switch statement can use these fields directly as case labels, because they are
     * compile-time constants. That works only in code that sees the final values shown here.
     */
    public static final int design_fab_background = 0x7f08055d;
    public static final int design_ic_visibility = 0x7f08055e;
    public static final int design_ic_visibility_off = 0x7f08055f;
    public static final int design_password_eye = 0x7f080560;
    public static final int design_snackbar_background = 0x7f080561;
    public static final int ic_clock_black_24dp = 0x7f080585;
    public static final int ic_keyboard_black_24dp = 0x7f08059f;
    public static final int ic_mtrl_checked_circle = 0x7f0805af;
    public static final int ic_mtrl_chip_checked_black = 0x7f0805b0;
    public static final int ic_mtrl_chip_checked_circle = 0x7f0805b1;
    public static final int ic_mtrl_chip_close_circle = 0x7f0805b2;
    /**
     * This group continues the rising order after the gap from 0x7f0805b2 to 0x7f0805eb above.
     * Code that sorts or compares identifiers should treat the gaps as normal.
     */
    public static final int material_cursor_drawable = 0x7f0805eb;
    public static final int material_ic_calendar_black_24dp = 0x7f0805ec;
    public static final int material_ic_clear_black_24dp = 0x7f0805ed;
    public static final int material_ic_edit_black_24dp = 0x7f0805ee;
    public static final int material_ic_keyboard_arrow_left_black_24dp = 0x7f0805ef;
    public static final int material_ic_keyboard_arrow_next_black_24dp = 0x7f0805f0;
    public static final int material_ic_keyboard_arrow_previous_black_24dp = 0x7f0805f1;
    public static final int material_ic_keyboard_arrow_right_black_24dp = 0x7f0805f2;
    public static final int material_ic_menu_arrow_down_black_24dp = 0x7f0805f3;
    public static final int material_ic_menu_arrow_up_black_24dp = 0x7f0805f4;
    public static final int mtrl_dialog_background = 0x7f0805fa;
    public static final int mtrl_dropdown_arrow = 0x7f0805fb;
    public static final int mtrl_ic_arrow_drop_down = 0x7f0805fc;
    public static final int mtrl_ic_arrow_drop_up = 0x7f0805fd;
    public static final int mtrl_ic_cancel = 0x7f0805fe;
    public static final int mtrl_ic_error = 0x7f0805ff;
    public static final int mtrl_navigation_bar_item_background = 0x7f080600;
    public static final int mtrl_popupmenu_background = 0x7f080601;
    public static final int mtrl_popupmenu_background_dark = 0x7f080602;
    public static final int mtrl_tabs_default_indicator = 0x7f080603;
    public static final int navigation_empty_icon = 0x7f080604;
    /**
     * The value 0x7f080605 between navigation_empty_icon and this field has no constant here.
     * Adding a field for it would not change the existing values.
     */
    public static final int notification_action_background = 0x7f080606;
    public static final int notification_bg = 0x7f080607;
    public static final int notification_bg_low = 0x7f080608;
    public static final int notification_bg_low_normal = 0x7f080609;
    public static final int notification_bg_low_pressed = 0x7f08060a;
    public static final int notification_bg_normal = 0x7f08060b;
    public static final int notification_bg_normal_pressed = 0x7f08060c;
    public static final int notification_icon_background = 0x7f08060d;
    public static final int notification_template_icon_bg = 0x7f08060e;
    public static final int notification_template_icon_low_bg = 0x7f08060f;
    public static final int notification_tile_bg = 0x7f080610;
    public static final int notify_panel_notification_icon_bg = 0x7f080611;
    /**
     * The largest jump in the listing falls here, from 0x7f080611 to 0x7f0806e0. Entries are
     * listed by value, which in this class also keeps them in alphabetical order.
     */
    public static final int test_custom_background = 0x7f0806e0;
    public static final int tooltip_frame_dark = 0x7f0806ea;
    public static final int tooltip_frame_light = 0x7f0806eb;

    /**
     * The constructor is private and the class is final, so instances and subclasses cannot exist.
     * All access goes through the static fields, and reading one has no side effects.
     */
    private R$drawable() {
    }
}
