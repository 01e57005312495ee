/*
 * Maps string resource names to int ids for lookup through calls such as Context.getString;
 * StoreAdapter reads accessibility_may_use_talkback this way. Values increase with the
 * case-sensitive alphabetical order of the names, and the sequence has gaps, so an id cannot be
 * computed from a neighbour by adding an offset.
 */
package app.store;

public final class StringIds {
  /**
   * The first 28 constants run without gaps from 0x7F110000 through 0x7F11001B, one value per name
   * in order.
   */
  public static final int abc_action_bar_home_description = 0x7F110000;
  public static final int abc_action_bar_up_description = 0x7F110001;
  public static final int abc_action_menu_overflow_description = 0x7F110002;
  public static final int abc_action_mode_done = 0x7F110003;
  public static final int abc_activity_chooser_view_see_all = 0x7F110004;
  public static final int abc_activitychooserview_choose_application = 0x7F110005;
  public static final int abc_capital_off = 0x7F110006;
  public static final int abc_capital_on = 0x7F110007;
  public static final int abc_menu_alt_shortcut_label = 0x7F110008;
  public static final int abc_menu_ctrl_shortcut_label = 0x7F110009;
  public static final int abc_menu_delete_shortcut_label = 0x7F11000A;
  public static final int abc_menu_enter_shortcut_label = 0x7F11000B;
  public static final int abc_menu_function_shortcut_label = 0x7F11000C;
  public static final int abc_menu_meta_shortcut_label = 0x7F11000D;
  public static final int abc_menu_shift_shortcut_label = 0x7F11000E;
  public static final int abc_menu_space_shortcut_label = 0x7F11000F;
  public static final int abc_menu_sym_shortcut_label = 0x7F110010;
  public static final int abc_prepend_shortcut_label = 0x7F110011;
  public static final int abc_search_hint = 0x7F110012;
  public static final int abc_searchview_description_clear = 0x7F110013;
  public static final int abc_searchview_description_query = 0x7F110014;
  public static final int abc_searchview_description_search = 0x7F110015;
  public static final int abc_searchview_description_submit = 0x7F110016;
  public static final int abc_searchview_description_voice = 0x7F110017;
  public static final int abc_shareactionprovider_share_with = 0x7F110018;
  public static final int abc_shareactionprovider_share_with_application = 0x7F110019;
  public static final int abc_toolbar_collapse_description = 0x7F11001A;
  /**
   * Resolved by activity.getString in StoreAdapter.onBindViewHolder and appended to a pinned app's
   * description after ". " or " ", depending on the description's last character.
   */
  public static final int accessibility_may_use_talkback = 0x7F11001B;
  /**
   * The run breaks here: 0x7F110027 is twelve past 0x7F11001B, and no name in this class takes the
   * values between them.
   */
  public static final int appbar_scrolling_view_behavior = 0x7F110027;
  /**
   * Same name as AppResIds.apps but a different value (0x7F110028 against 0x7F140000), so the two
   * cannot be swapped.
   */
  public static final int apps = 0x7F110028;
  public static final int bottom_sheet_behavior = 0x7F110029;
  public static final int cardgames = 0x7F110030;
  public static final int character_counter_content_description = 0x7F110031;
  public static final int character_counter_pattern = 0x7F110032;
  public static final int copy = 0x7F110045;
  public static final int expand_button_title = 0x7F11004D;
  public static final int fab_transformation_scrim_behavior = 0x7F11004E;
  public static final int fab_transformation_sheet_behavior = 0x7F11004F;
  public static final int games = 0x7F110056;
  public static final int health_fitness = 0x7F11005D;
  public static final int hide_bottom_view_on_scroll_behavior = 0x7F11005E;
  public static final int mtrl_chip_close_icon_content_description = 0x7F11006B;
  public static final int not_set = 0x7F11006E;
  public static final int password_toggle_content_description = 0x7F110074;
  public static final int path_password_eye = 0x7F110075;
  public static final int path_password_eye_mask_strike_through = 0x7F110076;
  public static final int path_password_eye_mask_visible = 0x7F110077;
  public static final int path_password_strike_through = 0x7F110078;
  public static final int preference_copied = 0x7F110081;
  public static final int privacyPolicy = 0x7F110084;
  public static final int privacyStatement = 0x7F110085;
  public static final int qrcode = 0x7F110088;
  public static final int search_menu_title = 0x7F1100AA;
  public static final int status_bar_notification_info_overflow = 0x7F1100D3;
  /**
   * Capitals sort first: storeEmailAvailableOn through storeTellafriend come before the store_
   * names, which come before storemore_apps, and 0x7F1100D4 to 0x7F1100DE follow that order with
   * no gaps.
   */
  public static final int storeEmailAvailableOn = 0x7F1100D4;
  public static final int storeEmailbody = 0x7F1100D5;
  public static final int storeTakealook = 0x7F1100D6;
  public static final int storeTellafriend = 0x7F1100D7;
  public static final int store_rate_doyouliketheapp = 0x7F1100D8;
  public static final int store_rate_iliketheapp = 0x7F1100D9;
  public static final int store_rate_no = 0x7F1100DA;
  public static final int store_rate_notnow = 0x7F1100DB;
  public static final int store_rate_ratethisapp = 0x7F1100DC;
  public static final int store_send = 0x7F1100DD;
  public static final int storemore_apps = 0x7F1100DE;
  public static final int summary_collapsed_preference_list = 0x7F1100DF;
  /**
   * 0x7F1100E0, between summary_collapsed_preference_list's 0x7F1100DF and this value, belongs to
   * no name here.
   */
  public static final int v7_preference_off = 0x7F1100E1;
  public static final int v7_preference_on = 0x7F1100E2;
}
