/*
 * Maps view id names to int ids used with View.findViewById; StoreAdapter looks up
 * textView_store_title, textView_store_desc, imageView_preview and imageView_preview2 in its
 * inflated header and row layouts. Values increase with the case-sensitive alphabetical order of
 * the names and leave gaps, so a name's place in that order decides its value, not any numeric
 * suffix in the name.
 */
package app.store;

public final class ViewIds {
  /**
   * Capitalised LinearLayout1 sorts before every lowercase name, which is why it holds the lowest
   * value, 0x7F090003.
   */
  public static final int LinearLayout1 = 0x7F090003;
  public static final int accessibility_action_clickable_span = 0x7F090008;
  /**
   * The 32 custom action ids sort as text, not as numbers: _0 is 0x7F090009 and _1 is 0x7F09000A,
   * then _10 through _19 follow. Code that needs action n must name its constant rather than add n
   * to the value of _0.
   */
  public static final int accessibility_custom_action_0 = 0x7F090009;
  public static final int accessibility_custom_action_1 = 0x7F09000A;
  public static final int accessibility_custom_action_10 = 0x7F09000B;
  public static final int accessibility_custom_action_11 = 0x7F09000C;
  public static final int accessibility_custom_action_12 = 0x7F09000D;
  public static final int accessibility_custom_action_13 = 0x7F09000E;
  public static final int accessibility_custom_action_14 = 0x7F09000F;
  public static final int accessibility_custom_action_15 = 0x7F090010;
  public static final int accessibility_custom_action_16 = 0x7F090011;
  public static final int accessibility_custom_action_17 = 0x7F090012;
  public static final int accessibility_custom_action_18 = 0x7F090013;
  public static final int accessibility_custom_action_19 = 0x7F090014;
  /**
   * 0x7F090015 is eleven past the 0x7F09000A of _1 because _10 through _19 sit between them in
   * text order.
   */
  public static final int accessibility_custom_action_2 = 0x7F090015;
  public static final int accessibility_custom_action_20 = 0x7F090016;
  public static final int accessibility_custom_action_21 = 0x7F090017;
  public static final int accessibility_custom_action_22 = 0x7F090018;
  public static final int accessibility_custom_action_23 = 0x7F090019;
  public static final int accessibility_custom_action_24 = 0x7F09001A;
  public static final int accessibility_custom_action_25 = 0x7F09001B;
  public static final int accessibility_custom_action_26 = 0x7F09001C;
  public static final int accessibility_custom_action_27 = 0x7F09001D;
  public static final int accessibility_custom_action_28 = 0x7F09001E;
  public static final int accessibility_custom_action_29 = 0x7F09001F;
  public static final int accessibility_custom_action_3 = 0x7F090020;
  public static final int accessibility_custom_action_30 = 0x7F090021;
  public static final int accessibility_custom_action_31 = 0x7F090022;
  public static final int accessibility_custom_action_4 = 0x7F090023;
  public static final int accessibility_custom_action_5 = 0x7F090024;
  public static final int accessibility_custom_action_6 = 0x7F090025;
  public static final int accessibility_custom_action_7 = 0x7F090026;
  public static final int accessibility_custom_action_8 = 0x7F090027;
  public static final int accessibility_custom_action_9 = 0x7F090028;
  /**
   * The action_ names end with action_text before actions, since the underscore sorts before the
   * letter s.
   */
  public static final int action_bar = 0x7F09002A;
  public static final int action_bar_activity_content = 0x7F09002B;
  public static final int action_bar_container = 0x7F09002C;
  public static final int action_bar_root = 0x7F09002D;
  public static final int action_bar_spinner = 0x7F09002E;
  public static final int action_bar_subtitle = 0x7F09002F;
  public static final int action_bar_title = 0x7F090030;
  public static final int action_container = 0x7F090031;
  public static final int action_context_bar = 0x7F090032;
  public static final int action_divider = 0x7F090033;
  public static final int action_image = 0x7F090036;
  public static final int action_menu_divider = 0x7F090037;
  public static final int action_menu_presenter = 0x7F090038;
  public static final int action_mode_bar = 0x7F090039;
  public static final int action_mode_bar_stub = 0x7F09003A;
  public static final int action_mode_close_button = 0x7F09003B;
  public static final int action_text = 0x7F090042;
  public static final int actions = 0x7F090043;
  public static final int activity_chooser_view_content = 0x7F090044;
  public static final int add = 0x7F090045;
  public static final int alertTitle = 0x7F090048;
  public static final int async = 0x7F09004B;
  public static final int auto = 0x7F09004C;
  public static final int blocking = 0x7F09004E;
  public static final int bottom = 0x7F09004F;
  public static final int buttonPanel = 0x7F090055;
  public static final int center = 0x7F09005A;
  public static final int checkbox = 0x7F09005D;
  public static final int checked = 0x7F09005E;
  public static final int chronometer = 0x7F09005F;
  public static final int container = 0x7F090063;
  public static final int content = 0x7F090064;
  public static final int contentPanel = 0x7F090065;
  public static final int coordinator = 0x7F090066;
  public static final int custom = 0x7F090067;
  public static final int customPanel = 0x7F090068;
  public static final int decor_content_parent = 0x7F09006A;
  public static final int default_activity_button = 0x7F09006B;
  public static final int design_bottom_sheet = 0x7F09006C;
  public static final int design_menu_item_action_area = 0x7F09006D;
  public static final int design_menu_item_action_area_stub = 0x7F09006E;
  public static final int design_menu_item_text = 0x7F09006F;
  public static final int design_navigation_view = 0x7F090070;
  public static final int dialog_button = 0x7F090071;
  public static final int edit_query = 0x7F090073;
  public static final int end = 0x7F090074;
  public static final int expand_activities_button = 0x7F090078;
  public static final int expanded_menu = 0x7F090079;
  public static final int fill = 0x7F09007A;
  public static final int filled = 0x7F09007D;
  public static final int fixed = 0x7F09007F;
  public static final int forever = 0x7F090080;
  public static final int ghost_view = 0x7F090084;
  public static final int group_divider = 0x7F090085;
  public static final int home = 0x7F090086;
  /**
   * icon, image and title are ids separate from the store-specific names below, and StoreAdapter
   * looks none of them up.
   */
  public static final int icon = 0x7F090088;
  public static final int icon_frame = 0x7F090089;
  public static final int icon_group = 0x7F09008A;
  public static final int image = 0x7F09008D;
  /**
   * Looked up as holder.previewLeft in the app row layout; it shows previewRes on even adapter
   * positions and is hidden and cleared otherwise.
   */
  public static final int imageView_preview = 0x7F090092;
  /**
   * Looked up as holder.previewRight; it shows previewRes on odd positions. The row layout must
   * contain both preview ids, since bind calls setVisibility on both for every app row.
   */
  public static final int imageView_preview2 = 0x7F090093;
  public static final int imageView_store_ico = 0x7F090094;
  public static final int info = 0x7F090095;
  public static final int italic = 0x7F090096;
  public static final int item_touch_helper_previous_elevation = 0x7F090097;
  public static final int labeled = 0x7F090098;
  public static final int largeLabel = 0x7F090099;
  public static final int left = 0x7F09009B;
  public static final int line1 = 0x7F09009D;
  public static final int line3 = 0x7F09009E;
  /**
   * listMode sorts before list_item because capital M comes before the underscore.
   */
  public static final int listMode = 0x7F09009F;
  public static final int list_item = 0x7F0900A0;
  public static final int masked = 0x7F0900A2;
  public static final int message = 0x7F0900A3;
  public static final int mini = 0x7F0900A5;
  public static final int mtrl_child_content_container = 0x7F0900A6;
  public static final int mtrl_internal_children_alpha_tag = 0x7F0900A7;
  public static final int multiply = 0x7F0900A8;
  public static final int navigation_header_container = 0x7F0900A9;
  public static final int none = 0x7F0900AB;
  public static final int normal = 0x7F0900AC;
  public static final int notification_background = 0x7F0900AD;
  public static final int notification_main_column = 0x7F0900AE;
  public static final int notification_main_column_container = 0x7F0900AF;
  public static final int off = 0x7F0900B0;
  public static final int on = 0x7F0900B1;
  public static final int outline = 0x7F0900B2;
  public static final int parallax = 0x7F0900B3;
  public static final int parentPanel = 0x7F0900B4;
  public static final int parent_matrix = 0x7F0900B5;
  public static final int pin = 0x7F0900B6;
  public static final int progress_circular = 0x7F0900B9;
  public static final int progress_horizontal = 0x7F0900BA;
  public static final int radio = 0x7F0900BB;
  public static final int recycler_view = 0x7F0900BD;
  public static final int right = 0x7F0900BF;
  public static final int right_icon = 0x7F0900C0;
  public static final int right_side = 0x7F0900C1;
  public static final int save_image_matrix = 0x7F0900C5;
  public static final int save_non_transition_alpha = 0x7F0900C6;
  public static final int save_scale_type = 0x7F0900C7;
  public static final int screen = 0x7F0900C8;
  public static final int scrollIndicatorDown = 0x7F0900CA;
  public static final int scrollIndicatorUp = 0x7F0900CB;
  public static final int scrollView = 0x7F0900CC;
  public static final int scrollable = 0x7F0900CD;
  public static final int search_badge = 0x7F0900CE;
  public static final int search_bar = 0x7F0900CF;
  public static final int search_button = 0x7F0900D0;
  public static final int search_close_btn = 0x7F0900D1;
  public static final int search_edit_frame = 0x7F0900D2;
  public static final int search_go_btn = 0x7F0900D3;
  public static final int search_mag_icon = 0x7F0900D4;
  public static final int search_plate = 0x7F0900D5;
  public static final int search_src_text = 0x7F0900D6;
  public static final int search_voice_btn = 0x7F0900D7;
  public static final int seekbar = 0x7F0900D8;
  public static final int seekbar_value = 0x7F0900D9;
  public static final int select_dialog_listview = 0x7F0900DA;
  public static final int selected = 0x7F0900DB;
  public static final int shortcut = 0x7F0900DC;
  public static final int smallLabel = 0x7F0900E2;
  public static final int snackbar_action = 0x7F0900E3;
  public static final int snackbar_text = 0x7F0900E4;
  public static final int spacer = 0x7F0900E7;
  public static final int spinner = 0x7F0900E8;
  public static final int split_action_bar = 0x7F0900E9;
  public static final int src_atop = 0x7F0900EA;
  public static final int src_in = 0x7F0900EB;
  public static final int src_over = 0x7F0900EC;
  public static final int start = 0x7F0900EE;
  public static final int stretch = 0x7F0900EF;
  public static final int submenuarrow = 0x7F0900F0;
  public static final int submit_area = 0x7F0900F1;
  public static final int switchWidget = 0x7F0900F2;
  public static final int tabMode = 0x7F0900F3;
  public static final int tag_accessibility_actions = 0x7F0900F4;
  public static final int tag_accessibility_clickable_spans = 0x7F0900F5;
  public static final int tag_accessibility_heading = 0x7F0900F6;
  public static final int tag_accessibility_pane_title = 0x7F0900F7;
  public static final int tag_screen_reader_focusable = 0x7F0900F8;
  public static final int tag_transition_group = 0x7F0900F9;
  public static final int tag_unhandled_key_event_manager = 0x7F0900FA;
  public static final int tag_unhandled_key_listeners = 0x7F0900FB;
  public static final int text = 0x7F0900FD;
  public static final int text2 = 0x7F0900FE;
  public static final int textSpacerNoButtons = 0x7F0900FF;
  public static final int textSpacerNoTitle = 0x7F090100;
  /**
   * Looked up only in the app row layout, as holder.description. It gets the primary text colour
   * and, for pinned apps, the appended accessibility string.
   */
  public static final int textView_store_desc = 0x7F090103;
  /**
   * The only id looked up in both the header and the app row layouts. Each layout must contain it,
   * or findViewById returns null and the following setTextColor throws.
   */
  public static final int textView_store_title = 0x7F090104;
  public static final int text_input_password_toggle = 0x7F090105;
  public static final int textinput_counter = 0x7F090106;
  public static final int textinput_error = 0x7F090107;
  public static final int textinput_helper_text = 0x7F090108;
  public static final int time = 0x7F090109;
  /**
   * title (0x7F09010A) is a different id from textView_store_title (0x7F090104); StoreAdapter's
   * lookups use only the latter.
   */
  public static final int title = 0x7F09010A;
  public static final int titleDividerNoCustom = 0x7F09010B;
  public static final int title_template = 0x7F09010C;
  public static final int top = 0x7F090110;
  public static final int topPanel = 0x7F090111;
  public static final int touch_outside = 0x7F090112;
  public static final int transition_current_scene = 0x7F090113;
  public static final int transition_layout_save = 0x7F090114;
  public static final int transition_position = 0x7F090115;
  public static final int transition_scene_layoutid_cache = 0x7F090116;
  public static final int transition_transform = 0x7F090117;
  public static final int unchecked = 0x7F090118;
  public static final int uniform = 0x7F090119;
  public static final int unlabeled = 0x7F09011A;
  public static final int up = 0x7F09011B;
  public static final int view_offset_helper = 0x7F09011E;
  public static final int visible = 0x7F09011F;
  /**
   * Closes the sorted run at 0x7F090122, the highest view id declared here.
   */
  public static final int wrap_content = 0x7F090122;
}
