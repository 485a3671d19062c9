/*
 * Maps drawable resource names to fixed int identifiers, one public static final field per name,
 * so code can name a drawable with a Java identifier instead of a literal. Most fields get their
 * value from a constant initializer, while eleven are blank finals filled in by the static block
 * at the end. Either way, each value is set once and never changes. Fields are ordered
 * alphabetically by name, and their values rise in that same order, from 0x7f080022 up to
 * 0x7f080182. The class cannot be subclassed or instantiated, so it is used only through its
 * static fields.
 */
package com.google.android.material;

/**
 * No two fields share a value, so a value found at runtime matches at most one name in this class.
 */
public final class R$drawable {
  /**
   * This is the lowest value in the class. The abc_ fields that follow take consecutive values,
   * one step apart, through abc_vector_test at 0x7f080070, which makes 79 fields in a row.
   */
  public static final int abc_ab_share_pack_mtrl_alpha = 0x7f080022;

  public static final int abc_action_bar_item_background_material = 0x7f080023;

  public static final int abc_btn_borderless_material = 0x7f080024;

  public static final int abc_btn_check_material = 0x7f080025;

  public static final int abc_btn_check_material_anim = 0x7f080026;

  public static final int abc_btn_check_to_on_mtrl_000 = 0x7f080027;

  public static final int abc_btn_check_to_on_mtrl_015 = 0x7f080028;

  public static final int abc_btn_colored_material = 0x7f080029;

  public static final int abc_btn_default_mtrl_shape = 0x7f08002a;

  public static final int abc_btn_radio_material = 0x7f08002b;

  public static final int abc_btn_radio_material_anim = 0x7f08002c;

  public static final int abc_btn_radio_to_on_mtrl_000 = 0x7f08002d;

  public static final int abc_btn_radio_to_on_mtrl_015 = 0x7f08002e;

  public static final int abc_btn_switch_to_on_mtrl_00001 = 0x7f08002f;

  public static final int abc_btn_switch_to_on_mtrl_00012 = 0x7f080030;

  public static final int abc_cab_background_internal_bg = 0x7f080031;

  public static final int abc_cab_background_top_material = 0x7f080032;

  public static final int abc_cab_background_top_mtrl_alpha = 0x7f080033;

  public static final int abc_control_background_material = 0x7f080034;

  public static final int abc_dialog_material_background = 0x7f080035;

  public static final int abc_edit_text_material = 0x7f080036;

  public static final int abc_ic_ab_back_material = 0x7f080037;

  public static final int abc_ic_arrow_drop_right_black_24dp = 0x7f080038;

  public static final int abc_ic_clear_material = 0x7f080039;

  public static final int abc_ic_commit_search_api_mtrl_alpha = 0x7f08003a;

  public static final int abc_ic_go_search_api_material = 0x7f08003b;

  public static final int abc_ic_menu_copy_mtrl_am_alpha = 0x7f08003c;

  public static final int abc_ic_menu_cut_mtrl_alpha = 0x7f08003d;

  public static final int abc_ic_menu_overflow_material = 0x7f08003e;

  public static final int abc_ic_menu_paste_mtrl_am_alpha = 0x7f08003f;

  public static final int abc_ic_menu_selectall_mtrl_alpha = 0x7f080040;

  public static final int abc_ic_menu_share_mtrl_alpha = 0x7f080041;

  public static final int abc_ic_search_api_material = 0x7f080042;

  public static final int abc_ic_voice_search_api_material = 0x7f080043;

  public static final int abc_item_background_holo_dark = 0x7f080044;

  public static final int abc_item_background_holo_light = 0x7f080045;

  public static final int abc_list_divider_material = 0x7f080046;

  public static final int abc_list_divider_mtrl_alpha = 0x7f080047;

  public static final int abc_list_focused_holo = 0x7f080048;

  public static final int abc_list_longpressed_holo = 0x7f080049;

  public static final int abc_list_pressed_holo_dark = 0x7f08004a;

  public static final int abc_list_pressed_holo_light = 0x7f08004b;

  public static final int abc_list_selector_background_transition_holo_dark = 0x7f08004c;

  public static final int abc_list_selector_background_transition_holo_light = 0x7f08004d;

  public static final int abc_list_selector_disabled_holo_dark = 0x7f08004e;

  public static final int abc_list_selector_disabled_holo_light = 0x7f08004f;

  public static final int abc_list_selector_holo_dark = 0x7f080050;

  public static final int abc_list_selector_holo_light = 0x7f080051;

  public static final int abc_menu_hardkey_panel_mtrl_mult = 0x7f080052;

  public static final int abc_popup_background_mtrl_mult = 0x7f080053;

  public static final int abc_ratingbar_indicator_material = 0x7f080054;

  public static final int abc_ratingbar_material = 0x7f080055;

  public static final int abc_ratingbar_small_material = 0x7f080056;

  public static final int abc_scrubber_control_off_mtrl_alpha = 0x7f080057;

  public static final int abc_scrubber_control_to_pressed_mtrl_000 = 0x7f080058;

  public static final int abc_scrubber_control_to_pressed_mtrl_005 = 0x7f080059;

  public static final int abc_scrubber_primary_mtrl_alpha = 0x7f08005a;

  public static final int abc_scrubber_track_mtrl_alpha = 0x7f08005b;

  public static final int abc_seekbar_thumb_material = 0x7f08005c;

  public static final int abc_seekbar_tick_mark_material = 0x7f08005d;

  public static final int abc_seekbar_track_material = 0x7f08005e;

  public static final int abc_spinner_mtrl_am_alpha = 0x7f08005f;

  public static final int abc_spinner_textfield_background_material = 0x7f080060;

  public static final int abc_star_black_48dp = 0x7f080061;

  public static final int abc_star_half_black_48dp = 0x7f080062;

  public static final int abc_switch_thumb_material = 0x7f080063;

  public static final int abc_switch_track_mtrl_alpha = 0x7f080064;

  public static final int abc_tab_indicator_material = 0x7f080065;

  public static final int abc_tab_indicator_mtrl_alpha = 0x7f080066;

  public static final int abc_text_cursor_material = 0x7f080067;

  public static final int abc_text_select_handle_left_mtrl = 0x7f080068;

  public static final int abc_text_select_handle_middle_mtrl = 0x7f080069;

  public static final int abc_text_select_handle_right_mtrl = 0x7f08006a;

  public static final int abc_textfield_activated_mtrl_alpha = 0x7f08006b;

  public static final int abc_textfield_default_mtrl_alpha = 0x7f08006c;

  public static final int abc_textfield_search_activated_mtrl_alpha = 0x7f08006d;

  public static final int abc_textfield_search_default_mtrl_alpha = 0x7f08006e;

  public static final int abc_textfield_search_material = 0x7f08006f;

  public static final int abc_vector_test = 0x7f080070;

  /**
   * The sequence jumps here from 0x7f080070 to 0x7f08007c, so no field in this class holds
   * 0x7f080071 through 0x7f08007b, and a search of this class for such a value finds nothing.
   */
  public static final int avd_hide_password = 0x7f08007c;

  public static final int avd_show_password = 0x7f08007d;

  /**
   * The eight btn_ fields run consecutively from 0x7f08007f to 0x7f080086, and no field here uses
   * 0x7f08007e.
   */
  public static final int btn_checkbox_checked_mtrl = 0x7f08007f;

  public static final int btn_checkbox_checked_to_unchecked_mtrl_animation = 0x7f080080;

  public static final int btn_checkbox_unchecked_mtrl = 0x7f080081;

  public static final int btn_checkbox_unchecked_to_checked_mtrl_animation = 0x7f080082;

  public static final int btn_radio_off_mtrl = 0x7f080083;

  public static final int btn_radio_off_to_on_mtrl_animation = 0x7f080084;

  public static final int btn_radio_on_mtrl = 0x7f080085;

  public static final int btn_radio_on_to_off_mtrl_animation = 0x7f080086;

  /**
   * The design_ fields span 0x7f08009c to 0x7f0800a0 with no gap, even though design_password_eye
   * gets its value 0x7f08009f from the static block rather than on its own line.
   */
  public static final int design_fab_background = 0x7f08009c;

  public static final int design_ic_visibility = 0x7f08009d;

  public static final int design_ic_visibility_off = 0x7f08009e;

  /**
   * As a blank final, Java requires the static block to assign it exactly once. Because it is not
   * initialized with a constant expression, it cannot serve as a switch case label or an
   * annotation value, and other classes read it at run time instead of having the number copied in
   * when they are compiled.
   */
  public static final int design_password_eye;

  public static final int design_snackbar_background = 0x7f0800a0;

  /**
   * Values jump from 0x7f0800a0 to 0x7f08010e here. After ic_keyboard_black_24dp at 0x7f08010f
   * comes ic_m3_chip_check at 0x7f080111, so 0x7f080110 belongs to no field in this class.
   */
  public static final int ic_clock_black_24dp = 0x7f08010e;

  public static final int ic_keyboard_black_24dp = 0x7f08010f;

  public static final int ic_m3_chip_check = 0x7f080111;

  public static final int ic_m3_chip_checked_circle = 0x7f080112;

  public static final int ic_m3_chip_close = 0x7f080113;

  public static final int ic_mtrl_checked_circle = 0x7f080114;

  public static final int ic_mtrl_chip_checked_black = 0x7f080115;

  public static final int ic_mtrl_chip_checked_circle = 0x7f080116;

  public static final int ic_mtrl_chip_close_circle = 0x7f080117;

  /**
   * The m3_ fields run from 0x7f08011a to 0x7f080121, after a skip over 0x7f080118 and 0x7f080119.
   */
  public static final int m3_appbar_background = 0x7f08011a;

  public static final int m3_popupmenu_background_overlay = 0x7f08011b;

  public static final int m3_radiobutton_ripple = 0x7f08011c;

  public static final int m3_selection_control_ripple = 0x7f08011d;

  public static final int m3_tabs_background = 0x7f08011e;

  public static final int m3_tabs_line_indicator = 0x7f08011f;

  public static final int m3_tabs_rounded_line_indicator = 0x7f080120;

  public static final int m3_tabs_transparent_background = 0x7f080121;

  public static final int material_cursor_drawable = 0x7f080122;

  /**
   * Like design_password_eye, this is a blank final set in the static block, here to 0x7f080123.
   * That places it between material_cursor_drawable at 0x7f080122 and material_ic_clear_black_24dp
   * at 0x7f080124, but it is still not a compile-time constant.
   */
  public static final int material_ic_calendar_black_24dp;

  public static final int material_ic_clear_black_24dp = 0x7f080124;

  public static final int material_ic_edit_black_24dp;

  public static final int material_ic_keyboard_arrow_left_black_24dp = 0x7f080126;

  public static final int material_ic_keyboard_arrow_next_black_24dp = 0x7f080127;

  public static final int material_ic_keyboard_arrow_previous_black_24dp = 0x7f080128;

  public static final int material_ic_keyboard_arrow_right_black_24dp = 0x7f080129;

  public static final int material_ic_menu_arrow_down_black_24dp = 0x7f08012a;

  public static final int material_ic_menu_arrow_up_black_24dp = 0x7f08012b;

  public static final int mtrl_bottomsheet_drag_handle = 0x7f08012c;

  /**
   * These are three blank finals in a row, set in the static block to 0x7f08012d, 0x7f08012e and
   * 0x7f08012f. This keeps the mtrl_ values contiguous from mtrl_bottomsheet_drag_handle at
   * 0x7f08012c onward.
   */
  public static final int mtrl_checkbox_button;

  public static final int mtrl_checkbox_button_checked_unchecked;

  public static final int mtrl_checkbox_button_icon;

  /**
   * The six icon transition fields from 0x7f080130 to 0x7f080135 cover each ordered pair of
   * checked, indeterminate and unchecked. mtrl_checkbox_button_unchecked_checked follows at
   * 0x7f080136.
   */
  public static final int mtrl_checkbox_button_icon_checked_indeterminate = 0x7f080130;

  public static final int mtrl_checkbox_button_icon_checked_unchecked = 0x7f080131;

  public static final int mtrl_checkbox_button_icon_indeterminate_checked = 0x7f080132;

  public static final int mtrl_checkbox_button_icon_indeterminate_unchecked = 0x7f080133;

  public static final int mtrl_checkbox_button_icon_unchecked_checked = 0x7f080134;

  public static final int mtrl_checkbox_button_icon_unchecked_indeterminate = 0x7f080135;

  public static final int mtrl_checkbox_button_unchecked_checked = 0x7f080136;

  public static final int mtrl_dialog_background = 0x7f080137;

  public static final int mtrl_dropdown_arrow;

  public static final int mtrl_ic_arrow_drop_down;

  public static final int mtrl_ic_arrow_drop_up = 0x7f08013a;

  public static final int mtrl_ic_cancel;

  public static final int mtrl_ic_check_mark = 0x7f08013c;

  public static final int mtrl_ic_checkbox_checked = 0x7f08013d;

  public static final int mtrl_ic_checkbox_unchecked = 0x7f08013e;

  public static final int mtrl_ic_error = 0x7f08013f;

  public static final int mtrl_ic_indeterminate = 0x7f080140;

  /**
   * This is set to 0x7f080141 in the static block, filling the step between mtrl_ic_indeterminate
   * at 0x7f080140 and mtrl_popupmenu_background at 0x7f080142.
   */
  public static final int mtrl_navigation_bar_item_background;

  public static final int mtrl_popupmenu_background = 0x7f080142;

  public static final int mtrl_popupmenu_background_overlay = 0x7f080143;

  /**
   * The ten mtrl_switch_thumb fields take 0x7f080144 through 0x7f08014d in name order. Suffixes
   * such as _checked_pressed and _pressed_checked are separate entries with separate values.
   */
  public static final int mtrl_switch_thumb = 0x7f080144;

  public static final int mtrl_switch_thumb_checked = 0x7f080145;

  public static final int mtrl_switch_thumb_checked_pressed = 0x7f080146;

  public static final int mtrl_switch_thumb_checked_unchecked = 0x7f080147;

  public static final int mtrl_switch_thumb_pressed = 0x7f080148;

  public static final int mtrl_switch_thumb_pressed_checked = 0x7f080149;

  public static final int mtrl_switch_thumb_pressed_unchecked = 0x7f08014a;

  public static final int mtrl_switch_thumb_unchecked = 0x7f08014b;

  public static final int mtrl_switch_thumb_unchecked_checked = 0x7f08014c;

  public static final int mtrl_switch_thumb_unchecked_pressed = 0x7f08014d;

  public static final int mtrl_switch_track = 0x7f08014e;

  public static final int mtrl_switch_track_decoration = 0x7f08014f;

  public static final int mtrl_tabs_default_indicator = 0x7f080150;

  /**
   * This blank final is assigned 0x7f080151 in the static block, just before the notification_
   * fields, which run from 0x7f080152 to 0x7f08015d.
   */
  public static final int navigation_empty_icon;

  public static final int notification_action_background = 0x7f080152;

  public static final int notification_bg = 0x7f080153;

  public static final int notification_bg_low = 0x7f080154;

  public static final int notification_bg_low_normal = 0x7f080155;

  public static final int notification_bg_low_pressed = 0x7f080156;

  public static final int notification_bg_normal = 0x7f080157;

  public static final int notification_bg_normal_pressed = 0x7f080158;

  public static final int notification_icon_background = 0x7f080159;

  public static final int notification_template_icon_bg = 0x7f08015a;

  public static final int notification_template_icon_low_bg = 0x7f08015b;

  public static final int notification_tile_bg = 0x7f08015c;

  public static final int notify_panel_notification_icon_bg = 0x7f08015d;

  /**
   * Values jump from 0x7f08015d to 0x7f080178 here, and again to 0x7f080181 for the tooltip_
   * fields. tooltip_frame_light at 0x7f080182 is the highest value in the class.
   */
  public static final int test_level_drawable = 0x7f080178;

  public static final int tooltip_frame_dark = 0x7f080181;

  public static final int tooltip_frame_light = 0x7f080182;

  static {
    // This block runs once, when the class is first initialized, before other classes can read any
    // of these eleven fields. Each assignment puts its field into the one gap left for it in the
    // rising sequence; for example, 0x7f08009f sits between design_ic_visibility_off at 0x7f08009e
    // and design_snackbar_background at 0x7f0800a0.
    design_password_eye = 0x7f08009f;
    material_ic_calendar_black_24dp = 0x7f080123;
    material_ic_edit_black_24dp = 0x7f080125;
    mtrl_checkbox_button = 0x7f08012d;
    mtrl_checkbox_button_checked_unchecked = 0x7f08012e;
    mtrl_checkbox_button_icon = 0x7f08012f;
    // mtrl_dropdown_arrow and mtrl_ic_arrow_drop_down take the adjacent values 0x7f080138 and
    // 0x7f080139. mtrl_ic_cancel takes 0x7f08013b, on the other side of mtrl_ic_arrow_drop_up at
    // 0x7f08013a.
    mtrl_dropdown_arrow = 0x7f080138;
    mtrl_ic_arrow_drop_down = 0x7f080139;
    mtrl_ic_cancel = 0x7f08013b;
    mtrl_navigation_bar_item_background = 0x7f080141;
    navigation_empty_icon = 0x7f080151;
  }

  /**
   * Being private and empty, this constructor means no instance of the class can be created.
   * Together with final on the class, that leaves the static fields as the only way to use it.
   */
  private R$drawable() {}
}
