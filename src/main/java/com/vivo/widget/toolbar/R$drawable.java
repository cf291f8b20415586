package com.vivo.widget.toolbar;

/**
 * Holds only named int constants, one per drawable name, and no behaviour; the class is final and
 * its one constructor is private, so it can be neither subclassed nor instantiated, and code reads
 * the values through the class name, for example R$drawable.icon_more.
 */
public final class R$drawable
{
  /**
   * Being private and the only constructor, this keeps anyone outside the class from creating an
   * instance; the class has no instance state, so an instance would serve no purpose.
   */
  private R$drawable()
  {}

  /**
   * Each field is a static final int set from a literal, which makes it a compile-time constant:
   * Java copies the number into every class that reads it when that class is compiled. If a value
   * here changes, classes compiled against the old value keep the old number until they are
   * recompiled too. Names run in alphabetical order and values rise strictly with them, starting
   * here at 2131231968, so no two names share a value.
   */
  public static final int abc_ab_share_pack_mtrl_alpha = 2131231968;
  public static final int abc_action_bar_item_background_material = 2131231969;
  public static final int abc_btn_borderless_material = 2131231970;
  public static final int abc_btn_check_material = 2131231971;
  public static final int abc_btn_check_material_anim = 2131231972;
  public static final int abc_btn_check_to_on_mtrl_000 = 2131231973;
  public static final int abc_btn_check_to_on_mtrl_015 = 2131231974;
  public static final int abc_btn_colored_material = 2131231975;
  public static final int abc_btn_default_mtrl_shape = 2131231976;
  public static final int abc_btn_radio_material = 2131231977;
  public static final int abc_btn_radio_material_anim = 2131231978;
  public static final int abc_btn_radio_to_on_mtrl_000 = 2131231979;
  public static final int abc_btn_radio_to_on_mtrl_015 = 2131231980;
  public static final int abc_btn_switch_to_on_mtrl_00001 = 2131231981;
  public static final int abc_btn_switch_to_on_mtrl_00012 = 2131231982;
  public static final int abc_cab_background_internal_bg = 2131231983;
  public static final int abc_cab_background_top_material = 2131231984;
  public static final int abc_cab_background_top_mtrl_alpha = 2131231985;
  public static final int abc_control_background_material = 2131231986;
  public static final int abc_dialog_material_background = 2131231987;
  public static final int abc_edit_text_material = 2131231988;
  public static final int abc_ic_ab_back_material = 2131231989;
  public static final int abc_ic_arrow_drop_right_black_24dp = 2131231990;
  public static final int abc_ic_clear_material = 2131231991;
  public static final int abc_ic_commit_search_api_mtrl_alpha = 2131231992;
  public static final int abc_ic_go_search_api_material = 2131231993;
  public static final int abc_ic_menu_copy_mtrl_am_alpha = 2131231994;
  public static final int abc_ic_menu_cut_mtrl_alpha = 2131231995;
  public static final int abc_ic_menu_overflow_material = 2131231996;
  public static final int abc_ic_menu_paste_mtrl_am_alpha = 2131231997;
  public static final int abc_ic_menu_selectall_mtrl_alpha = 2131231998;
  public static final int abc_ic_menu_share_mtrl_alpha = 2131231999;
  public static final int abc_ic_search_api_material = 2131232000;
  public static final int abc_ic_voice_search_api_material = 2131232001;
  public static final int abc_item_background_holo_dark = 2131232002;
  public static final int abc_item_background_holo_light = 2131232003;
  public static final int abc_list_divider_material = 2131232004;
  public static final int abc_list_divider_mtrl_alpha = 2131232005;
  public static final int abc_list_focused_holo = 2131232006;
  public static final int abc_list_longpressed_holo = 2131232007;
  public static final int abc_list_pressed_holo_dark = 2131232008;
  public static final int abc_list_pressed_holo_light = 2131232009;
  public static final int abc_list_selector_background_transition_holo_dark = 2131232010;
  public static final int abc_list_selector_background_transition_holo_light = 2131232011;
  public static final int abc_list_selector_disabled_holo_dark = 2131232012;
  public static final int abc_list_selector_disabled_holo_light = 2131232013;
  public static final int abc_list_selector_holo_dark = 2131232014;
  public static final int abc_list_selector_holo_light = 2131232015;
  public static final int abc_menu_hardkey_panel_mtrl_mult = 2131232016;
  public static final int abc_popup_background_mtrl_mult = 2131232017;
  public static final int abc_ratingbar_indicator_material = 2131232018;
  public static final int abc_ratingbar_material = 2131232019;
  public static final int abc_ratingbar_small_material = 2131232020;
  public static final int abc_scrubber_control_off_mtrl_alpha = 2131232021;
  public static final int abc_scrubber_control_to_pressed_mtrl_000 = 2131232022;
  public static final int abc_scrubber_control_to_pressed_mtrl_005 = 2131232023;
  public static final int abc_scrubber_primary_mtrl_alpha = 2131232024;
  public static final int abc_scrubber_track_mtrl_alpha = 2131232025;
  public static final int abc_seekbar_thumb_material = 2131232026;
  public static final int abc_seekbar_tick_mark_material = 2131232027;
  public static final int abc_seekbar_track_material = 2131232028;
  public static final int abc_spinner_mtrl_am_alpha = 2131232029;
  public static final int abc_spinner_textfield_background_material = 2131232030;
  /**
   * The sequence skips here, from 2131232030 on the line above to 2131232033, so the numbers are
   * not contiguous. Code should not compute one constant from another by adding an offset; read
   * each value by its name.
   */
  public static final int abc_switch_thumb_material = 2131232033;
  public static final int abc_switch_track_mtrl_alpha = 2131232034;
  public static final int abc_tab_indicator_material = 2131232035;
  public static final int abc_tab_indicator_mtrl_alpha = 2131232036;
  public static final int abc_text_cursor_material = 2131232037;
  /**
   * Another jump, from 2131232037 to 2131232041. Any code that loops over a numeric range between
   * two of these constants would hit values that no name in this class declares.
   */
  public static final int abc_textfield_activated_mtrl_alpha = 2131232041;
  public static final int abc_textfield_default_mtrl_alpha = 2131232042;
  public static final int abc_textfield_search_activated_mtrl_alpha = 2131232043;
  public static final int abc_textfield_search_default_mtrl_alpha = 2131232044;
  public static final int abc_textfield_search_material = 2131232045;
  public static final int abc_vector_test = 2131232046;
  /**
   * The gap widens here, from 2131232046 to 2131232059, where the names move from the abc_ prefix
   * to avd_. The alphabetical order of names still matches the rising order of values.
   */
  public static final int avd_hide_password = 2131232059;
  public static final int avd_show_password = 2131232060;
  public static final int btn_checkbox_checked_mtrl = 2131232070;
  public static final int btn_checkbox_checked_to_unchecked_mtrl_animation = 2131232071;
  public static final int btn_checkbox_unchecked_mtrl = 2131232072;
  public static final int btn_checkbox_unchecked_to_checked_mtrl_animation = 2131232073;
  public static final int btn_radio_off_mtrl = 2131232074;
  public static final int btn_radio_off_to_on_mtrl_animation = 2131232075;
  public static final int btn_radio_on_mtrl = 2131232076;
  public static final int btn_radio_on_to_off_mtrl_animation = 2131232077;
  /**
   * Values keep rising across groups with different prefixes (btn_, design_, ic_, material_,
   * mtrl_, notification_), so a name's place in the alphabet still tells its relative order, but
   * not its exact number.
   */
  public static final int design_fab_background = 2131232093;
  public static final int design_ic_visibility = 2131232094;
  public static final int design_ic_visibility_off = 2131232095;
  public static final int design_password_eye = 2131232096;
  public static final int design_snackbar_background = 2131232097;
  public static final int ic_clock_black_24dp = 2131232133;
  public static final int ic_keyboard_black_24dp = 2131232159;
  public static final int ic_mtrl_checked_circle = 2131232175;
  public static final int ic_mtrl_chip_checked_black = 2131232176;
  public static final int ic_mtrl_chip_checked_circle = 2131232177;
  public static final int ic_mtrl_chip_close_circle = 2131232178;
  public static final int icon_more = 2131232220;
  public static final int material_cursor_drawable = 2131232235;
  public static final int material_ic_calendar_black_24dp = 2131232236;
  public static final int material_ic_clear_black_24dp = 2131232237;
  public static final int material_ic_edit_black_24dp = 2131232238;
  public static final int material_ic_keyboard_arrow_left_black_24dp = 2131232239;
  public static final int material_ic_keyboard_arrow_next_black_24dp = 2131232240;
  public static final int material_ic_keyboard_arrow_previous_black_24dp = 2131232241;
  public static final int material_ic_keyboard_arrow_right_black_24dp = 2131232242;
  public static final int material_ic_menu_arrow_down_black_24dp = 2131232243;
  public static final int material_ic_menu_arrow_up_black_24dp = 2131232244;
  public static final int mtrl_dialog_background = 2131232250;
  public static final int mtrl_dropdown_arrow = 2131232251;
  public static final int mtrl_ic_arrow_drop_down = 2131232252;
  public static final int mtrl_ic_arrow_drop_up = 2131232253;
  public static final int mtrl_ic_cancel = 2131232254;
  public static final int mtrl_ic_error = 2131232255;
  public static final int mtrl_popupmenu_background = 2131232257;
  public static final int mtrl_popupmenu_background_dark = 2131232258;
  public static final int mtrl_tabs_default_indicator = 2131232259;
  public static final int navigation_empty_icon = 2131232260;
  public static final int notification_action_background = 2131232262;
  public static final int notification_bg = 2131232263;
  public static final int notification_bg_low = 2131232264;
  public static final int notification_bg_low_normal = 2131232265;
  public static final int notification_bg_low_pressed = 2131232266;
  public static final int notification_bg_normal = 2131232267;
  public static final int notification_bg_normal_pressed = 2131232268;
  public static final int notification_icon_background = 2131232269;
  public static final int notification_template_icon_bg = 2131232270;
  public static final int notification_template_icon_low_bg = 2131232271;
  public static final int notification_tile_bg = 2131232272;
  public static final int notify_panel_notification_icon_bg = 2131232273;
  /**
   * The largest jump in this class falls here, from 2131232273 to 2131232471. A new constant
   * placed between names must keep the strictly rising order and must not reuse a value already
   * taken, or two names would resolve to the same number.
   */
  public static final int shape_round_corner = 2131232471;
  public static final int shape_round_corner_disable = 2131232472;
  public static final int test_custom_background = 2131232480;
  public static final int tooltip_frame_dark = 2131232490;
  public static final int tooltip_frame_light = 2131232491;
  /**
   * This is the last and highest value, 2131232609. A name that sorts after it would, by the
   * pattern kept throughout this class, get a larger number than this one.
   */
  public static final int vigour_toolbar_background = 2131232609;
}
