/*
 * Gives each color name a fixed int identifier through 514 public static final int constants, with
 * no methods, no mutable state and no call order to respect. Every value keeps the high 16 bits
 * 0x7f06, and its low 16 bits are an index that starts at 0x0000 on the first constant and rises
 * by exactly one per line up to 0x0201 on the last, so no two constants share a value. The numbers
 * use the Android resource ID layout: package byte 0x7f, type byte 0x06, then a 16-bit entry
 * index. They are identifiers, not color values. Because every field is a compile-time constant,
 * Java copies its value into each class that reads it, so a renumbered value only reaches code
 * that is recompiled against it.
 */
package app.resources;

/**
 * The class holds only constants. Its index rule can be checked by subtraction: for any field, the
 * value minus 0x7f060000 equals the number of fields declared above it. For example, white is
 * 0x7f0601f7, and 0x1f7 is 503, so exactly 503 constants come before it. Keep that property if
 * entries are added by hand, or two names will collide on one value.
 */
public class ColorRes {
    /**
     * The first entry takes index 0, so its value is the base 0x7f060000 itself. Every later value
     * is this base plus its position. None of these ints is an ARGB color, so passing one straight
     * to a paint or view as a color draws whatever the bits happen to mean.
     */
    public static final int TextColorBlack = 0x7f060000;
    public static final int TextColorGray = 0x7f060001;
    public static final int TextColorWhite = 0x7f060002;
    public static final int ToastBgColor = 0x7f060003;
    /**
     * This name is hex-like text, but the int does not hold those digits: it is index 4, that is
     * 0x7f060004. The similar name blue_a3d1f7 further down is a separate constant with its own
     * value, 0x7f06005e. Code that picks one of the two gets a different identifier from the
     * other, even though the two names share a suffix.
     */
    public static final int a3d1f7 = 0x7f060004;
    /**
     * Dark and light variants of the same base name sit on adjacent indexes. This one is 0x05 and
     * its light partner is 0x06, so the pair differs by one. Code must still name each field, not
     * add 1 to a dark ID, because nothing here guarantees that every pair is adjacent or ordered
     * dark first.
     */
    public static final int abc_background_cache_hint_selector_material_dark = 0x7f060005;
    public static final int abc_background_cache_hint_selector_material_light = 0x7f060006;
    public static final int abc_btn_colored_borderless_text_material = 0x7f060007;
    public static final int abc_btn_colored_text_material = 0x7f060008;
    public static final int abc_color_highlight_material = 0x7f060009;
    public static final int abc_decor_view_status_guard = 0x7f06000a;
    public static final int abc_decor_view_status_guard_light = 0x7f06000b;
    public static final int abc_hint_foreground_material_dark = 0x7f06000c;
    public static final int abc_hint_foreground_material_light = 0x7f06000d;
    public static final int abc_primary_text_disable_only_material_dark = 0x7f06000e;
    public static final int abc_primary_text_disable_only_material_light = 0x7f06000f;
    public static final int abc_primary_text_material_dark = 0x7f060010;
    public static final int abc_primary_text_material_light = 0x7f060011;
    public static final int abc_search_url_text = 0x7f060012;
    public static final int abc_search_url_text_normal = 0x7f060013;
    public static final int abc_search_url_text_pressed = 0x7f060014;
    public static final int abc_search_url_text_selected = 0x7f060015;
    public static final int abc_secondary_text_material_dark = 0x7f060016;
    public static final int abc_secondary_text_material_light = 0x7f060017;
    public static final int abc_tint_btn_checkable = 0x7f060018;
    public static final int abc_tint_default = 0x7f060019;
    public static final int abc_tint_edittext = 0x7f06001a;
    public static final int abc_tint_seek_thumb = 0x7f06001b;
    public static final int abc_tint_spinner = 0x7f06001c;
    public static final int abc_tint_switch_track = 0x7f06001d;
    public static final int accent_material_dark = 0x7f06001e;
    public static final int accent_material_light = 0x7f06001f;
    /**
     * Index 0x20, which is 32, meaning 32 constants are declared above this one. Entries from
     * several name prefixes are interleaved in one index sequence, so the position of a constant
     * says nothing about which prefix group it belongs to.
     */
    public static final int ad_background = 0x7f060020;
    public static final int alert_tv_gray = 0x7f060021;
    public static final int androidx_core_ripple_material_light = 0x7f060022;
    public static final int androidx_core_secondary_text_default_material_light = 0x7f060023;
    /**
     * This app_theme_base_blue group has normal, disable and pressed variants at indexes 0x24,
     * 0x25 and 0x26, then app_theme_base_color at 0x27. State variants are separate identifiers,
     * so a view that changes state has to choose among them by name.
     */
    public static final int app_theme_base_blue = 0x7f060024;
    public static final int app_theme_base_blue_disable = 0x7f060025;
    public static final int app_theme_base_blue_pressed = 0x7f060026;
    public static final int app_theme_base_color = 0x7f060027;
    /**
     * A run of vendor-prefixed names starts here and ends at 0x7f060035. These entries share the
     * same 0x7f06 high bits as the app's own names, so the value alone cannot tell them apart.
     * Only the field name shows which group an entry belongs to.
     */
    public static final int applovin_sdk_adBadgeTextColor = 0x7f060028;
    public static final int applovin_sdk_adControlbutton_brightBlueColor = 0x7f060029;
    public static final int applovin_sdk_brand_color = 0x7f06002a;
    public static final int applovin_sdk_brand_color_dark = 0x7f06002b;
    public static final int applovin_sdk_checkmarkColor = 0x7f06002c;
    public static final int applovin_sdk_colorEdgeEffect = 0x7f06002d;
    public static final int applovin_sdk_ctaButtonColor = 0x7f06002e;
    public static final int applovin_sdk_ctaButtonPressedColor = 0x7f06002f;
    public static final int applovin_sdk_disclosureButtonColor = 0x7f060030;
    public static final int applovin_sdk_greenColor = 0x7f060031;
    public static final int applovin_sdk_listViewBackground = 0x7f060032;
    public static final int applovin_sdk_listViewSectionTextColor = 0x7f060033;
    public static final int applovin_sdk_textColorPrimary = 0x7f060034;
    public static final int applovin_sdk_xmarkColor = 0x7f060035;
    /**
     * Another dark/light run covers indexes 0x36 through 0x39, so both the floating and the plain
     * background pairs occupy consecutive IDs. As with the pair at 0x05 and 0x06, rely on the
     * field names, not on offset arithmetic between them.
     */
    public static final int background_floating_material_dark = 0x7f060036;
    public static final int background_floating_material_light = 0x7f060037;
    public static final int background_material_dark = 0x7f060038;
    public static final int background_material_light = 0x7f060039;
    /**
     * bgColor gets 0x3a, that is 58, and bg_default further down gets 0x3f. Names that sound alike
     * are still distinct integers, so comparing IDs with == separates them even where both would
     * be used for a background.
     */
    public static final int bgColor = 0x7f06003a;
    public static final int bg_chat_bottom_tools = 0x7f06003b;
    public static final int bg_chat_bottom_tools_callpad = 0x7f06003c;
    public static final int bg_chat_bottom_tools_p = 0x7f06003d;
    public static final int bg_deep_gray = 0x7f06003e;
    public static final int bg_default = 0x7f06003f;
    public static final int bg_default_gray = 0x7f060040;
    public static final int bg_green = 0x7f060041;
    public static final int bg_green_disable = 0x7f060042;
    public static final int bg_green_p = 0x7f060043;
    public static final int bg_item_pressed = 0x7f060044;
    public static final int bg_light_gray = 0x7f060045;
    public static final int bg_line_h = 0x7f060046;
    public static final int bg_login_password_btn = 0x7f060047;
    public static final int bg_login_password_btn_pressed = 0x7f060048;
    public static final int bg_login_password_edit = 0x7f060049;
    public static final int bg_progress = 0x7f06004a;
    public static final int bg_red = 0x7f06004b;
    public static final int bg_red_disable = 0x7f06004c;
    public static final int bg_red_p = 0x7f06004d;
    public static final int bg_yellow = 0x7f06004e;
    public static final int bg_yellow_p = 0x7f06004f;
    /**
     * black is index 0x50, which is 80. The eight black_ names that follow run from 0x51 to 0x58.
     * Suffixes such as _20, _50 or _a0 are part of each name only and are not stored anywhere in
     * the int, so they cannot be read back from the value.
     */
    public static final int black = 0x7f060050;
    public static final int black_opacity_70 = 0x7f060051;
    public static final int black_transparent = 0x7f060052;
    public static final int black_transparent_20 = 0x7f060053;
    public static final int black_transparent_33 = 0x7f060054;
    public static final int black_transparent_50 = 0x7f060055;
    public static final int black_transparent_66 = 0x7f060056;
    public static final int black_transparent_70 = 0x7f060057;
    public static final int black_transparent_a0 = 0x7f060058;
    /**
     * blue is index 0x59, 89. The names blue_008EF0 at 0x5a and color008ef0 at 0x8b differ in
     * letter case and prefix, and they are two separate fields with two separate values. Java
     * names are case-sensitive, so both can coexist.
     */
    public static final int blue = 0x7f060059;
    public static final int blue_008EF0 = 0x7f06005a;
    public static final int blue_03acfe = 0x7f06005b;
    public static final int blue_79c1f2 = 0x7f06005c;
    public static final int blue_EDF9FF = 0x7f06005d;
    public static final int blue_a3d1f7 = 0x7f06005e;
    public static final int blue_bg = 0x7f06005f;
    public static final int blue_button_normal = 0x7f060060;
    public static final int blue_button_pressed = 0x7f060061;
    public static final int blue_c6e7fe = 0x7f060062;
    public static final int blue_cde0ef = 0x7f060063;
    public static final int blue_deep = 0x7f060064;
    public static final int blue_e8f4fd = 0x7f060065;
    public static final int blue_favorite_bg = 0x7f060066;
    public static final int blue_from = 0x7f060067;
    public static final int blue_launch_background = 0x7f060068;
    public static final int blue_light = 0x7f060069;
    public static final int blue_shadow = 0x7f06006a;
    public static final int blue_to = 0x7f06006b;
    /**
     * This run of six bright_foreground constants covers 0x6c to 0x71. As elsewhere, each dark
     * variant sits one index below its light twin, for example 0x6c and 0x6d.
     */
    public static final int bright_foreground_disabled_material_dark = 0x7f06006c;
    public static final int bright_foreground_disabled_material_light = 0x7f06006d;
    public static final int bright_foreground_inverse_material_dark = 0x7f06006e;
    public static final int bright_foreground_inverse_material_light = 0x7f06006f;
    public static final int bright_foreground_material_dark = 0x7f060070;
    public static final int bright_foreground_material_light = 0x7f060071;
    /**
     * The bronze_from and bronze_to pair at 0x72 and 0x73 follows the same from/to pattern as the
     * diamond, gold, platinum, point and silver pairs lower down. Within each pair, the _to entry
     * is one index above its _from entry.
     */
    public static final int bronze_from = 0x7f060072;
    public static final int bronze_to = 0x7f060073;
    public static final int browser_actions_bg_grey = 0x7f060074;
    public static final int browser_actions_divider_color = 0x7f060075;
    public static final int browser_actions_text_color = 0x7f060076;
    public static final int browser_actions_title_color = 0x7f060077;
    public static final int btnColor = 0x7f060078;
    public static final int btn_top_blue_gray_text_color = 0x7f060079;
    public static final int button_material_dark = 0x7f06007a;
    public static final int button_material_light = 0x7f06007b;
    /**
     * Indexes 0x7c through 0x83 carry the call_ prefix. The four call_quality_feedback entries, at
     * 0x7d to 0x80, keep their own names, and no value encodes a rank among them.
     */
    public static final int call_caller_number_text_Color = 0x7f06007c;
    public static final int call_quality_feedback_bad = 0x7f06007d;
    public static final int call_quality_feedback_excellent = 0x7f06007e;
    public static final int call_quality_feedback_good = 0x7f06007f;
    public static final int call_quality_feedback_poor = 0x7f060080;
    public static final int call_records_item_blue_bg_color = 0x7f060081;
    public static final int call_records_item_blue_text_color = 0x7f060082;
    public static final int call_records_item_yellow_text_color = 0x7f060083;
    public static final int calling_rates_item_bg_one_color = 0x7f060084;
    public static final int calling_rates_item_bg_two_color = 0x7f060085;
    public static final int chat_bg = 0x7f060086;
    public static final int chat_edit_enabled_text_color = 0x7f060087;
    public static final int chat_video_size_text_color = 0x7f060088;
    public static final int checkin_date_bg_ff9305 = 0x7f060089;
    public static final int checkin_status_bg_ffd69f = 0x7f06008a;
    /**
     * color008ef0 is 0x7f06008b, index 139. The colorAccent and colorPrimary entries follow at
     * 0x8c and 0x8d. Any theme that points at one of these uses the identifier, not a color value
     * written in this class.
     */
    public static final int color008ef0 = 0x7f06008b;
    public static final int colorAccent = 0x7f06008c;
    public static final int colorPrimary = 0x7f06008d;
    /**
     * color_222222 is 0x7f06008e, index 142, and color_gray_222222 is a different constant at
     * 0x7f06009f, index 159. The same trailing digits in two names do not make their IDs equal or
     * related.
     */
    public static final int color_222222 = 0x7f06008e;
    public static final int color_999999 = 0x7f06008f;
    public static final int color_F2F3F4 = 0x7f060090;
    public static final int color_bg_8286A3 = 0x7f060091;
    public static final int color_bg_B1B7D0 = 0x7f060092;
    public static final int color_bg_F8F7F8 = 0x7f060093;
    public static final int color_black_half_transparent = 0x7f060094;
    public static final int color_blue_0892f1 = 0x7f060095;
    public static final int color_blue_29A2E9 = 0x7f060096;
    public static final int color_blue_2F78EB = 0x7f060097;
    public static final int color_blue_link = 0x7f060098;
    public static final int color_border_404857 = 0x7f060099;
    public static final int color_bottom_tab_active_text = 0x7f06009a;
    public static final int color_btn_checkresult_back = 0x7f06009b;
    public static final int color_chat_title_bg = 0x7f06009c;
    public static final int color_divider_dedde0 = 0x7f06009d;
    public static final int color_gray_111111 = 0x7f06009e;
    public static final int color_gray_222222 = 0x7f06009f;
    public static final int color_gray_333333 = 0x7f0600a0;
    public static final int color_gray_555555 = 0x7f0600a1;
    public static final int color_gray_666666 = 0x7f0600a2;
    public static final int color_gray_888888 = 0x7f0600a3;
    public static final int color_gray_999999 = 0x7f0600a4;
    public static final int color_gray_AAAAAA = 0x7f0600a5;
    public static final int color_gray_BBBBBB = 0x7f0600a6;
    public static final int color_gray_CECECE = 0x7f0600a7;
    public static final int color_gray_D8D8D8 = 0x7f0600a8;
    public static final int color_gray_dddddd = 0x7f0600a9;
    public static final int color_gray_eeeeee = 0x7f0600aa;
    public static final int color_gray_f2f2f2 = 0x7f0600ab;
    public static final int color_opacity_70_gray_222222 = 0x7f0600ac;
    public static final int color_orange_1AFF7000 = 0x7f0600ad;
    public static final int color_orange_FF7000 = 0x7f0600ae;
    public static final int color_orange_opacity_60_FF7000 = 0x7f0600af;
    public static final int color_pink_FFF9F1 = 0x7f0600b0;
    public static final int color_red_7B2316 = 0x7f0600b1;
    public static final int color_red_F4453C = 0x7f0600b2;
    public static final int color_red_F54F50 = 0x7f0600b3;
    public static final int color_red_F8797A = 0x7f0600b4;
    public static final int color_red_F93F3E = 0x7f0600b5;
    public static final int color_red_FF3B30 = 0x7f0600b6;
    public static final int color_red_FFE6E6 = 0x7f0600b7;
    public static final int color_red_fe3824 = 0x7f0600b8;
    public static final int color_stroke_959AB6 = 0x7f0600b9;
    public static final int color_thank_you = 0x7f0600ba;
    public static final int color_title_bar_bg = 0x7f0600bb;
    public static final int color_title_disable_80C6F7 = 0x7f0600bc;
    public static final int color_wait_for_surprise = 0x7f0600bd;
    public static final int color_white_half_transparent = 0x7f0600be;
    public static final int color_yellow_D8A65B = 0x7f0600bf;
    public static final int color_yellow_FB8325 = 0x7f0600c0;
    public static final int color_yellow_FCE242 = 0x7f0600c1;
    public static final int color_yellow_FEAC06 = 0x7f0600c2;
    public static final int color_yellow_FF8F10 = 0x7f0600c3;
    public static final int color_yellow_FF8F28 = 0x7f0600c4;
    public static final int color_yellow_FF9831 = 0x7f0600c5;
    public static final int color_yellow_FF9A08 = 0x7f0600c6;
    public static final int color_yellow_FFA505 = 0x7f0600c7;
    public static final int color_yellow_FFBE25 = 0x7f0600c8;
    public static final int color_yellow_f5a623 = 0x7f0600c9;
    public static final int color_yellow_fe7900 = 0x7f0600ca;
    public static final int color_you_get_free_lottery = 0x7f0600cb;
    /**
     * A second vendor-prefixed run covers 0xcc through 0xd8, and another group of sign-in button
     * names follows from 0xd9 to 0xe3. They share the identifier space, so renumbering any earlier
     * entry moves these values too.
     */
    public static final int com_facebook_blue = 0x7f0600cc;
    public static final int com_facebook_button_background_color = 0x7f0600cd;
    public static final int com_facebook_button_background_color_disabled = 0x7f0600ce;
    public static final int com_facebook_button_background_color_pressed = 0x7f0600cf;
    public static final int com_facebook_button_like_background_color_selected = 0x7f0600d0;
    public static final int com_facebook_button_login_silver_background_color = 0x7f0600d1;
    public static final int com_facebook_button_login_silver_background_color_pressed = 0x7f0600d2;
    public static final int com_facebook_button_send_background_color = 0x7f0600d3;
    public static final int com_facebook_button_send_background_color_pressed = 0x7f0600d4;
    public static final int com_facebook_likeboxcountview_border_color = 0x7f0600d5;
    public static final int com_facebook_likeboxcountview_text_color = 0x7f0600d6;
    public static final int com_facebook_likeview_text_color = 0x7f0600d7;
    public static final int com_facebook_share_button_text_color = 0x7f0600d8;
    public static final int common_google_signin_btn_text_dark = 0x7f0600d9;
    public static final int common_google_signin_btn_text_dark_default = 0x7f0600da;
    public static final int common_google_signin_btn_text_dark_disabled = 0x7f0600db;
    public static final int common_google_signin_btn_text_dark_focused = 0x7f0600dc;
    public static final int common_google_signin_btn_text_dark_pressed = 0x7f0600dd;
    public static final int common_google_signin_btn_text_light = 0x7f0600de;
    public static final int common_google_signin_btn_text_light_default = 0x7f0600df;
    public static final int common_google_signin_btn_text_light_disabled = 0x7f0600e0;
    public static final int common_google_signin_btn_text_light_focused = 0x7f0600e1;
    public static final int common_google_signin_btn_text_light_pressed = 0x7f0600e2;
    public static final int common_google_signin_btn_tint = 0x7f0600e3;
    public static final int contact_item_message_text_color = 0x7f0600e4;
    public static final int contact_item_title_text_color = 0x7f0600e5;
    public static final int contacts_elrania_layout_invite_text_color = 0x7f0600e6;
    public static final int contacts_find_add_text_color = 0x7f0600e7;
    /**
     * Index 0xe8, which is 232. From the context above it follows that inserting a new name
     * earlier in the list and renumbering would raise this and every later value by one. Classes
     * compiled before that change would keep the old numbers.
     */
    public static final int cpb_default_color = 0x7f0600e8;
    public static final int custom_dialog_item_normal = 0x7f0600e9;
    public static final int custom_dialog_item_press = 0x7f0600ea;
    public static final int custom_dialog_title_bg = 0x7f0600eb;
    public static final int darkgray = 0x7f0600ec;
    public static final int deepgray = 0x7f0600ed;
    public static final int default_underline_indicator_selected_color = 0x7f0600ee;
    public static final int devide_blue_light = 0x7f0600ef;
    public static final int devider_normal = 0x7f0600f0;
    public static final int devider_pressed = 0x7f0600f1;
    public static final int dialog_tiltle_blue = 0x7f0600f2;
    public static final int diamond_from = 0x7f0600f3;
    public static final int diamond_to = 0x7f0600f4;
    public static final int dim_foreground_disabled_material_dark = 0x7f0600f5;
    public static final int dim_foreground_disabled_material_light = 0x7f0600f6;
    public static final int dim_foreground_material_dark = 0x7f0600f7;
    public static final int dim_foreground_material_light = 0x7f0600f8;
    /**
     * The downLoad names use mixed case and the spelling Nomal. Java matches names exactly, so any
     * lookup by reflection or from text has to use these spellings exactly as declared.
     */
    public static final int downLoadBackFocus = 0x7f0600f9;
    public static final int downLoadBackNomal = 0x7f0600fa;
    public static final int downLoadBackPressed = 0x7f0600fb;
    public static final int downLoadTextNomal = 0x7f0600fc;
    public static final int downLoadTextPressed = 0x7f0600fd;
    public static final int error_color_material_dark = 0x7f0600fe;
    /**
     * Index 0xff, 255, the last value whose index fits in one byte. The next constant crosses into
     * 0x100 without touching the 0x06 type byte, because the index has a full 16 bits.
     */
    public static final int error_color_material_light = 0x7f0600ff;
    /**
     * 0x7f060100 is index 256. Here the low byte wraps from ff to 00 and the carry lands in the
     * upper half of the 16-bit index, not in the type byte. The index still has room up to 0xffff,
     * so it can take 65,536 entries in all.
     */
    public static final int f3f3f3 = 0x7f060100;
    public static final int feedback_divide_line = 0x7f060101;
    public static final int feeling_lucky_label_color = 0x7f060102;
    public static final int feeling_lucky_text_color = 0x7f060103;
    public static final int foreground_material_dark = 0x7f060104;
    public static final int foreground_material_light = 0x7f060105;
    public static final int get_credits_black_red_color = 0x7f060106;
    public static final int get_credits_blue_color = 0x7f060107;
    public static final int get_credits_light_blue_color = 0x7f060108;
    public static final int get_credits_red_color = 0x7f060109;
    public static final int get_credits_yellow_color = 0x7f06010a;
    /**
     * gold_from is 0x10b and gold_to is 0x10c, the same one-apart pattern as the bronze pair at
     * 0x72 and 0x73. Diamond, platinum, point and silver pairs follow it too, as their values
     * show.
     */
    public static final int gold_from = 0x7f06010b;
    public static final int gold_to = 0x7f06010c;
    public static final int gray = 0x7f06010d;
    public static final int gray_414141 = 0x7f06010e;
    public static final int gray_464646 = 0x7f06010f;
    public static final int gray_655967 = 0x7f060110;
    public static final int gray_777777 = 0x7f060111;
    public static final int gray_888888 = 0x7f060112;
    public static final int gray_A0A0A0 = 0x7f060113;
    public static final int gray_cbcbcb = 0x7f060114;
    public static final int gray_d6d6d6 = 0x7f060115;
    public static final int gray_d8d6d6 = 0x7f060116;
    public static final int gray_dad1d1 = 0x7f060117;
    public static final int gray_divide = 0x7f060118;
    public static final int gray_e5e5e5 = 0x7f060119;
    public static final int gray_light = 0x7f06011a;
    public static final int gray_pressed = 0x7f06011b;
    public static final int gray_text = 0x7f06011c;
    public static final int gray_transparent = 0x7f06011d;
    public static final int gray_white = 0x7f06011e;
    public static final int green = 0x7f06011f;
    public static final int green_button_normal = 0x7f060120;
    public static final int green_button_pressed = 0x7f060121;
    /**
     * Three names include text or hint wording at 0x122 through 0x125. Here hint_color and
     * hint_text_color are separate IDs, 0x124 and 0x125, even though the names overlap.
     */
    public static final int highlighted_text_material_dark = 0x7f060122;
    public static final int highlighted_text_material_light = 0x7f060123;
    public static final int hint_color = 0x7f060124;
    public static final int hint_text_color = 0x7f060125;
    public static final int history_item_group_item_text = 0x7f060126;
    public static final int history_orange = 0x7f060127;
    public static final int histroy_bind_bg = 0x7f060128;
    public static final int how_to_earn_tips_color = 0x7f060129;
    public static final int how_to_use_tips_color = 0x7f06012a;
    /**
     * This name starts with ic_ but the value still carries type byte 0x06 like every other field
     * here, at index 0x12b, 299. The prefix of a name does not change which identifier space an
     * entry lives in.
     */
    public static final int ic_back_press = 0x7f06012b;
    public static final int info_blue_text = 0x7f06012c;
    public static final int inte_topup_edit_bg = 0x7f06012d;
    public static final int inte_topup_product_bg = 0x7f06012e;
    public static final int inte_topup_promotion_bg = 0x7f06012f;
    public static final int ip_camera_pre = 0x7f060130;
    public static final int ip_color_press = 0x7f060131;
    public static final int ip_color_primary = 0x7f060132;
    public static final int ip_color_primary_dark = 0x7f060133;
    public static final int ip_text_primary_inverted = 0x7f060134;
    public static final int ip_text_secondary_inverted = 0x7f060135;
    /**
     * The keypad_ block runs from 0x136 to 0x151, which is 28 constants. Entries ending in _4small
     * sit next to their base names, for example keypad_match_hilight at 0x14a and
     * keypad_match_hilight_4small at 0x14b.
     */
    public static final int keypad_backgroud = 0x7f060136;
    public static final int keypad_blue_light = 0x7f060137;
    public static final int keypad_call_background_color = 0x7f060138;
    public static final int keypad_call_disable_text_color = 0x7f060139;
    public static final int keypad_call_letters_color = 0x7f06013a;
    public static final int keypad_call_normal_text_color = 0x7f06013b;
    public static final int keypad_call_number_color = 0x7f06013c;
    public static final int keypad_call_voicemail_text_color = 0x7f06013d;
    public static final int keypad_contacts_list_item_selected_color = 0x7f06013e;
    public static final int keypad_divider = 0x7f06013f;
    public static final int keypad_genearl_number_key = 0x7f060140;
    public static final int keypad_general_bg = 0x7f060141;
    public static final int keypad_key_bg = 0x7f060142;
    public static final int keypad_key_border = 0x7f060143;
    public static final int keypad_list_hilight = 0x7f060144;
    public static final int keypad_main_background_color = 0x7f060145;
    public static final int keypad_main_letters_color = 0x7f060146;
    public static final int keypad_main_number_color = 0x7f060147;
    public static final int keypad_main_signal_text_color = 0x7f060148;
    public static final int keypad_main_signal_text_color_bg = 0x7f060149;
    public static final int keypad_match_hilight = 0x7f06014a;
    public static final int keypad_match_hilight_4small = 0x7f06014b;
    public static final int keypad_match_list_divider = 0x7f06014c;
    public static final int keypad_match_list_divider_4small = 0x7f06014d;
    public static final int keypad_showkeypad_bg = 0x7f06014e;
    public static final int keypad_showkeypad_divider = 0x7f06014f;
    public static final int keypad_top_divider = 0x7f060150;
    public static final int keypad_top_divider_4small = 0x7f060151;
    public static final int light_blue = 0x7f060152;
    public static final int light_gray_text = 0x7f060153;
    public static final int light_gray_transparent = 0x7f060154;
    public static final int lightgrey = 0x7f060155;
    public static final int lightyellow = 0x7f060156;
    public static final int list_bg_solid = 0x7f060157;
    public static final int list_bg_solid_p = 0x7f060158;
    public static final int list_bg_stroke = 0x7f060159;
    public static final int lottery_checkin_win_app = 0x7f06015a;
    public static final int lottery_loading_back = 0x7f06015b;
    public static final int lottery_purchase_go = 0x7f06015c;
    public static final int lottery_purchase_go_pressed = 0x7f06015d;
    public static final int lottery_purchase_tip = 0x7f06015e;
    public static final int main_find_blue = 0x7f06015f;
    public static final int main_list_background_normal = 0x7f060160;
    public static final int main_list_background_pressed = 0x7f060161;
    public static final int main_logo_color = 0x7f060162;
    /**
     * The numbers inside names do not set the order of the IDs. material_grey_50 gets 0x16a, which
     * places it after material_grey_300 at 0x169, so numeric suffixes and ID order can disagree.
     */
    public static final int material_blue_grey_800 = 0x7f060163;
    public static final int material_blue_grey_900 = 0x7f060164;
    public static final int material_blue_grey_950 = 0x7f060165;
    public static final int material_deep_teal_200 = 0x7f060166;
    public static final int material_deep_teal_500 = 0x7f060167;
    public static final int material_grey_100 = 0x7f060168;
    public static final int material_grey_300 = 0x7f060169;
    public static final int material_grey_50 = 0x7f06016a;
    public static final int material_grey_600 = 0x7f06016b;
    public static final int material_grey_800 = 0x7f06016c;
    public static final int material_grey_850 = 0x7f06016d;
    public static final int material_grey_900 = 0x7f06016e;
    /**
     * The media2_widget block covers 0x16f to 0x177, nine constants. Its _opacity_70 names, like
     * the black_opacity_70 entry at 0x51, keep the opacity in the name only.
     */
    public static final int media2_widget_black_opacity_70 = 0x7f06016f;
    public static final int media2_widget_bottom_bar_background = 0x7f060170;
    public static final int media2_widget_center_view_background = 0x7f060171;
    public static final int media2_widget_gray = 0x7f060172;
    public static final int media2_widget_music_view_default_background = 0x7f060173;
    public static final int media2_widget_title_bar_gradient_end = 0x7f060174;
    public static final int media2_widget_title_bar_gradient_start = 0x7f060175;
    public static final int media2_widget_white = 0x7f060176;
    public static final int media2_widget_white_opacity_70 = 0x7f060177;
    public static final int message_chat_emoji_bg = 0x7f060178;
    public static final int messages_call_text = 0x7f060179;
    public static final int messages_conversation_invalid = 0x7f06017a;
    public static final int messages_pop_blue_line = 0x7f06017b;
    public static final int messages_pop_gray_line = 0x7f06017c;
    public static final int messages_pop_green_line = 0x7f06017d;
    public static final int messages_time_text = 0x7f06017e;
    public static final int messages_title_blue = 0x7f06017f;
    public static final int messages_unread_text = 0x7f060180;
    public static final int messages_voice_gray = 0x7f060181;
    /**
     * Thirteen mm_-prefixed names follow, from 0x182 to 0x18e counting the one after them. The
     * prefix is kept as written, and each entry is only an index like the others.
     */
    public static final int mm_actbtn_text = 0x7f060182;
    public static final int mm_btn_text = 0x7f060183;
    public static final int mm_choice_text_color = 0x7f060184;
    public static final int mm_hyper_text = 0x7f060185;
    public static final int mm_list_textcolor_one = 0x7f060186;
    public static final int mm_list_textcolor_time = 0x7f060187;
    public static final int mm_list_textcolor_two = 0x7f060188;
    public static final int mm_pref_summary = 0x7f060189;
    public static final int mm_pref_title = 0x7f06018a;
    public static final int mm_style_one_btn_text = 0x7f06018b;
    public static final int mm_style_two_btn_text = 0x7f06018c;
    public static final int mm_title_btn_text = 0x7f06018d;
    public static final int my_account_elrania_id = 0x7f06018e;
    /**
     * The network_signal_bar entries come in base and _4small forms, with background variants at
     * 0x191 and 0x192. Each form needs its own field, because no value is derived from another.
     */
    public static final int network_signal_bar_color = 0x7f06018f;
    public static final int network_signal_bar_color_4small = 0x7f060190;
    public static final int network_signal_bar_color_background = 0x7f060191;
    public static final int network_signal_bar_color_background_4small = 0x7f060192;
    public static final int notification_action_color_filter = 0x7f060193;
    public static final int notification_icon_bg_color = 0x7f060194;
    public static final int notification_material_background_media_default_color = 0x7f060195;
    public static final int offer_detail_text_color = 0x7f060196;
    public static final int orange = 0x7f060197;
    public static final int orange_credit = 0x7f060198;
    public static final int orange_dark = 0x7f060199;
    public static final int orange_ffae00 = 0x7f06019a;
    public static final int orange_map = 0x7f06019b;
    public static final int permission_guide_dark_color = 0x7f06019c;
    public static final int permission_guide_light_color = 0x7f06019d;
    public static final int plan_arrow = 0x7f06019e;
    public static final int plan_price = 0x7f06019f;
    public static final int platinum_from = 0x7f0601a0;
    public static final int platinum_to = 0x7f0601a1;
    public static final int point_from = 0x7f0601a2;
    public static final int point_to = 0x7f0601a3;
    /**
     * The primary and text default/disabled dark/light entries fill 0x1a4 through 0x1ab, eight IDs
     * in four adjacent pairs with dark first in each.
     */
    public static final int primary_dark_material_dark = 0x7f0601a4;
    public static final int primary_dark_material_light = 0x7f0601a5;
    public static final int primary_material_dark = 0x7f0601a6;
    public static final int primary_material_light = 0x7f0601a7;
    public static final int primary_text_default_material_dark = 0x7f0601a8;
    public static final int primary_text_default_material_light = 0x7f0601a9;
    public static final int primary_text_disabled_material_dark = 0x7f0601aa;
    public static final int primary_text_disabled_material_light = 0x7f0601ab;
    public static final int profile_credit_bg_color = 0x7f0601ac;
    public static final int promote_godap_credit_num_color = 0x7f0601ad;
    public static final int promote_godap_des_color = 0x7f0601ae;
    public static final int promote_godap_step_color = 0x7f0601af;
    public static final int promote_godap_title_color = 0x7f0601b0;
    public static final int pull_to_refresh_bg = 0x7f0601b1;
    public static final int pull_to_refresh_text = 0x7f0601b2;
    public static final int red = 0x7f0601b3;
    public static final int red_black = 0x7f0601b4;
    public static final int red_contact = 0x7f0601b5;
    public static final int red_de6767 = 0x7f0601b6;
    /**
     * rippelColor at 0x1b7 and ripple_material_dark at 0x1b8 are unrelated fields despite the
     * similar words. Their spelling differs, so a search for one name will not find the other.
     */
    public static final int rippelColor = 0x7f0601b7;
    public static final int ripple_material_dark = 0x7f0601b8;
    public static final int ripple_material_light = 0x7f0601b9;
    public static final int secondary_text_default_material_dark = 0x7f0601ba;
    public static final int secondary_text_default_material_light = 0x7f0601bb;
    public static final int secondary_text_disabled_material_dark = 0x7f0601bc;
    public static final int secondary_text_disabled_material_light = 0x7f0601bd;
    public static final int secondbtntextColor = 0x7f0601be;
    public static final int segmented_radio_button_selected_color = 0x7f0601bf;
    public static final int segmented_radio_button_selected_text_color = 0x7f0601c0;
    public static final int segmented_radio_button_unselected_color = 0x7f0601c1;
    public static final int selector_text_black_gray = 0x7f0601c2;
    public static final int selector_text_blue_gray = 0x7f0601c3;
    public static final int selector_text_orange_gray = 0x7f0601c4;
    public static final int selector_text_white = 0x7f0601c5;
    public static final int selector_text_white_gray = 0x7f0601c6;
    public static final int shadow = 0x7f0601c7;
    public static final int silver_from = 0x7f0601c8;
    public static final int silver_to = 0x7f0601c9;
    public static final int sponsorpay_offer_blue_color = 0x7f0601ca;
    public static final int super_offer_wall_dialog_solution_bg_color = 0x7f0601cb;
    public static final int super_offer_wall_dialog_title_bg_color = 0x7f0601cc;
    /**
     * Index 0x1cd, 461. Two lorvilor names sit here between the offer-wall entries and the
     * switch_thumb run, and still follow the one-step rule: 0x1cc before them and 0x1cf after the
     * pair.
     */
    public static final int lorvilor_green = 0x7f0601cd;
    public static final int lorvilor_yellow = 0x7f0601ce;
    /**
     * The switch_thumb block holds six constants from 0x1cf to 0x1d4, in three dark/light pairs
     * whose dark entry is one below its light entry.
     */
    public static final int switch_thumb_disabled_material_dark = 0x7f0601cf;
    public static final int switch_thumb_disabled_material_light = 0x7f0601d0;
    public static final int switch_thumb_material_dark = 0x7f0601d1;
    public static final int switch_thumb_material_light = 0x7f0601d2;
    public static final int switch_thumb_normal_material_dark = 0x7f0601d3;
    public static final int switch_thumb_normal_material_light = 0x7f0601d4;
    public static final int textColorforCheckBox = 0x7f0601d5;
    public static final int textColorforItemTitle = 0x7f0601d6;
    public static final int text_deep_gray = 0x7f0601d7;
    public static final int text_light_gray = 0x7f0601d8;
    public static final int tip_text_hint = 0x7f0601d9;
    public static final int toggle_button_off_gray = 0x7f0601da;
    public static final int tooltip_background_dark = 0x7f0601db;
    public static final int tooltip_background_light = 0x7f0601dc;
    public static final int top_title_blue = 0x7f0601dd;
    public static final int topup_gray = 0x7f0601de;
    public static final int topup_invalide = 0x7f0601df;
    public static final int topup_orange = 0x7f0601e0;
    public static final int transfer_gv_gray = 0x7f0601e1;
    /**
     * transparent is 0x1e2, index 482. The name describes the intent only. The int itself is an
     * identifier, and used directly as a color it would not be transparent, because its top byte
     * 0x7f is not zero.
     */
    public static final int transparent = 0x7f0601e2;
    public static final int user_guide_credits_main_color = 0x7f0601e3;
    public static final int user_guide_text_orange_color = 0x7f0601e4;
    public static final int user_guide_text_yellow_color = 0x7f0601e5;
    public static final int voice_recording_level = 0x7f0601e6;
    /**
     * The vpn_ names run from 0x1e7 to 0x1ef. vpn_on and vpn_off are separate IDs at 0x1ed and
     * 0x1ec, so code switching between states must pick the field, not flip a bit of the value.
     */
    public static final int vpn_bgcolor = 0x7f0601e7;
    public static final int vpn_blue = 0x7f0601e8;
    public static final int vpn_float = 0x7f0601e9;
    public static final int vpn_gray = 0x7f0601ea;
    public static final int vpn_hint = 0x7f0601eb;
    public static final int vpn_off = 0x7f0601ec;
    public static final int vpn_on = 0x7f0601ed;
    public static final int vpn_white = 0x7f0601ee;
    public static final int vpn_yellow = 0x7f0601ef;
    public static final int wallet_dollar = 0x7f0601f0;
    public static final int wallet_earn_100 = 0x7f0601f1;
    public static final int wallet_marquee_text_color = 0x7f0601f2;
    public static final int wallet_tv_bg = 0x7f0601f3;
    public static final int wallet_yellow_color = 0x7f0601f4;
    public static final int wechat_color = 0x7f0601f5;
    public static final int welcome_keypad_line = 0x7f0601f6;
    /**
     * white is 0x7f0601f7, index 503. The white_transparent family follows at 0x1f9 through 0x1fe,
     * and its suffixes, like those on black_transparent, are part of the names only.
     */
    public static final int white = 0x7f0601f7;
    public static final int white_B3 = 0x7f0601f8;
    public static final int white_transparent = 0x7f0601f9;
    public static final int white_transparent_10 = 0x7f0601fa;
    public static final int white_transparent_20 = 0x7f0601fb;
    public static final int white_transparent_66 = 0x7f0601fc;
    public static final int white_transparent_70 = 0x7f0601fd;
    public static final int white_transparent_cc = 0x7f0601fe;
    /**
     * The spelling yello_ is part of the name as declared, so references must match it exactly.
     */
    public static final int yello_checkin_nocoupon = 0x7f0601ff;
    public static final int yellow = 0x7f060200;
    /**
     * The last constant has index 0x201, which is 513. A constant appended after it would take
     * 0x7f060202, index 514, which matches the total count of 514 fields and keeps the rule that
     * each value minus the base equals the number of constants above it.
     */
    public static final int yellowedb904 = 0x7f060201;
}
