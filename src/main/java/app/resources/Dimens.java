/*
 * Holds a flat table of named int constants that other code reads by name. Each field is declared
 * public static final and set to a literal. The values run in steps of exactly one, from
 * 2131165184 at the first field to 2131165908 at the last, so all 725 are distinct and each value
 * is fixed by the field's position in the list. Nothing here computes, stores or changes state, so
 * there is no call order to respect. Every field is a compile-time constant, so Java copies its
 * number into each class that reads it when that class is compiled.
 */
package app.resources;

/**
 * Only static fields are declared, so an instance would carry no state; with no constructor
 * written, the compiler supplies a public no-argument one. A reference such as
 * Dimens.BasicTextSize becomes the literal number in the caller's compiled code. If a value here
 * changes, classes compiled earlier keep the old number until they are recompiled too. Because
 * each field is a constant expression, any of them can serve as a case label in a switch, and
 * since no two values are equal, such labels never collide.
 */
public class Dimens {
    /**
     * This is the first value of the run. Any field's value equals 2131165184 plus the number of
     * fields declared above it. For example, Chat_Img_Min_Height sits two fields below, so it is
     * 2131165184 + 2 = 2131165186. Going the other way, subtracting 2131165184 from any value seen
     * at run time gives the zero-based position of the field that holds it.
     */
    public static final int BasicTextSize = 2131165184;
    public static final int Chat_Emoji_PaddingTop = 2131165185;
    public static final int Chat_Img_Min_Height = 2131165186;
    public static final int Chat_Location_Img_Width = 2131165187;
    public static final int Chat_Photo_Img_Width = 2131165188;
    /**
     * Chat_TextView_Large, _Middle and _Normal are 2131165189, 2131165190 and 2131165191. Their
     * numeric order reflects only the order of declaration, so comparing two of these values tells
     * nothing beyond which one appears first in the list.
     */
    public static final int Chat_TextView_Large = 2131165189;
    public static final int Chat_TextView_Middle = 2131165190;
    public static final int Chat_TextView_Normal = 2131165191;
    public static final int Chat_Video_Img_Min_Height = 2131165192;
    public static final int Chat_Video_Img_Width = 2131165193;
    /**
     * The Land variant directly below is a separate constant: it holds 2131165195, while this one
     * holds 2131165194. Nothing in this class chooses between the two, so that choice rests
     * entirely with the code that reads them.
     */
    public static final int ChattingContentMaxWidth = 2131165194;
    public static final int ChattingContentMaxWidthLand = 2131165195;
    public static final int ChattingContentMinHeight = 2131165196;
    public static final int ChattingContentMinWidth = 2131165197;
    public static final int ChattingSecretaryWelcomeMaxWidth = 2131165198;
    public static final int ChattingTextMinHeight = 2131165199;
    public static final int ChattingTextSize = 2131165200;
    public static final int ConversationItemHeight = 2131165201;
    public static final int Create_Group_Width = 2131165202;
    public static final int Create_Group_marginLeft = 2131165203;
    public static final int Create_Group_marginRight = 2131165204;
    /**
     * The _L, _M and _S fields hold 2131165205, 2131165206 and 2131165207. The letter suffix has
     * no effect on the number; only the line order does.
     */
    public static final int FontTitleInList_textSize_L = 2131165205;
    public static final int FontTitleInList_textSize_M = 2131165206;
    public static final int FontTitleInList_textSize_S = 2131165207;
    public static final int Gift_Keypad_Height = 2131165208;
    public static final int History_no_ImageHeight = 2131165209;
    public static final int History_no_marginBottom = 2131165210;
    public static final int History_no_marginTop = 2131165211;
    public static final int Keypad_Call_IconSize = 2131165212;
    public static final int Keypad_Call_TextSize = 2131165213;
    /**
     * Java identifiers are case-sensitive. Keypad_key_height here (2131165214) and
     * keypad_key_height further down (2131165681) are two separate constants whose values differ
     * by 467. Referencing the wrong one still compiles and simply hands the caller the other
     * number.
     */
    public static final int Keypad_key_height = 2131165214;
    public static final int Keypad_key_height_4small = 2131165215;
    public static final int Keypad_top_country_height = 2131165216;
    public static final int Keypad_top_country_width = 2131165217;
    public static final int LargeAvatarSize = 2131165218;
    public static final int LargeTextSize = 2131165219;
    public static final int LargestTextSize = 2131165220;
    public static final int MessageNameMaxWidth = 2131165221;
    public static final int Message_List_Name_Max_Width = 2131165222;
    public static final int MoreAboutImageWidth = 2131165223;
    public static final int MsgOrPhone_MissingNum_TextSize = 2131165224;
    public static final int New_Badge_TextSize = 2131165225;
    public static final int Pop_Create_Group_Width = 2131165226;
    public static final int Pop_Create_Group_marginLeft = 2131165227;
    public static final int PreferenceItemHeight = 2131165228;
    public static final int SideBarItemMarginRight = 2131165229;
    public static final int SideBarWidth = 2131165230;
    public static final int SmallTextSize = 2131165231;
    public static final int SmallerTextSize = 2131165232;
    /**
     * The digits in TextSize20dp belong to the name only. The value is 2131165233, not 20, so code
     * needing the number 20 cannot take it from this field.
     */
    public static final int TextSize20dp = 2131165233;
    public static final int Text_TextView_B = 2131165234;
    public static final int Text_TextView_L = 2131165235;
    public static final int Text_TextView_M = 2131165236;
    public static final int Text_TextView_S = 2131165237;
    /**
     * Text_TextView_S4 holds 2131165238, between Text_TextView_S at 2131165237 and
     * Text_TextView_SS at 2131165239. Its place in the list, not its suffix, decides that.
     */
    public static final int Text_TextView_S4 = 2131165238;
    public static final int Text_TextView_SS = 2131165239;
    public static final int Text_TextView_SSS = 2131165240;
    public static final int Text_TextView_SS_Size = 2131165241;
    public static final int Text_TextView_XL = 2131165242;
    /**
     * Text_TextView_XXXXXL is 2131165243. The next field, TitleTextSize, follows at 2131165244, so
     * the Text_ and Title_ runs share one unbroken numbering.
     */
    public static final int Text_TextView_XXXXXL = 2131165243;
    public static final int TitleTextSize = 2131165244;
    public static final int Title_TextView_B = 2131165245;
    public static final int Title_TextView_L = 2131165246;
    public static final int Title_TextView_M = 2131165247;
    public static final int Title_TextView_S = 2131165248;
    public static final int Title_TextView_XL = 2131165249;
    public static final int Title_TextView_XXL = 2131165250;
    public static final int ToggleButton_padding = 2131165251;
    public static final int WelcomeFirstImageHeight = 2131165252;
    public static final int WelcomeFirst_marginTop = 2131165253;
    public static final int Welcome_keypad_Height = 2131165254;
    public static final int Welcome_retrieve_marginBottom = 2131165255;
    public static final int Welcome_retrieve_marginTop = 2131165256;
    /**
     * WheelView_ADDITIONAL_ITEM_HEIGHT and WheelView_TEXT_SIZE (2131165257 and 2131165258) are the
     * last names that begin with an upper-case letter. From the abc_ fields onward every name
     * begins in lower case, and the numbering crosses that boundary without a gap.
     */
    public static final int WheelView_ADDITIONAL_ITEM_HEIGHT = 2131165257;
    public static final int WheelView_TEXT_SIZE = 2131165258;
    /**
     * The 78 abc_ fields run from 2131165259 here to 2131165336 at
     * abc_text_size_title_material_toolbar. Because the values are contiguous, any one field's
     * position inside this group is its value minus 2131165259.
     */
    public static final int abc_action_bar_content_inset_material = 2131165259;
    public static final int abc_action_bar_content_inset_with_nav = 2131165260;
    public static final int abc_action_bar_default_height_material = 2131165261;
    public static final int abc_action_bar_default_padding_end_material = 2131165262;
    public static final int abc_action_bar_default_padding_start_material = 2131165263;
    public static final int abc_action_bar_elevation_material = 2131165264;
    public static final int abc_action_bar_icon_vertical_padding_material = 2131165265;
    public static final int abc_action_bar_overflow_padding_end_material = 2131165266;
    public static final int abc_action_bar_overflow_padding_start_material = 2131165267;
    public static final int abc_action_bar_stacked_max_height = 2131165268;
    public static final int abc_action_bar_stacked_tab_max_width = 2131165269;
    public static final int abc_action_bar_subtitle_bottom_margin_material = 2131165270;
    public static final int abc_action_bar_subtitle_top_margin_material = 2131165271;
    public static final int abc_action_button_min_height_material = 2131165272;
    public static final int abc_action_button_min_width_material = 2131165273;
    public static final int abc_action_button_min_width_overflow_material = 2131165274;
    public static final int abc_alert_dialog_button_bar_height = 2131165275;
    public static final int abc_alert_dialog_button_dimen = 2131165276;
    public static final int abc_button_inset_horizontal_material = 2131165277;
    public static final int abc_button_inset_vertical_material = 2131165278;
    public static final int abc_button_padding_horizontal_material = 2131165279;
    public static final int abc_button_padding_vertical_material = 2131165280;
    public static final int abc_cascading_menus_min_smallest_width = 2131165281;
    public static final int abc_config_prefDialogWidth = 2131165282;
    public static final int abc_control_corner_material = 2131165283;
    public static final int abc_control_inset_material = 2131165284;
    public static final int abc_control_padding_material = 2131165285;
    public static final int abc_dialog_corner_radius_material = 2131165286;
    public static final int abc_dialog_fixed_height_major = 2131165287;
    public static final int abc_dialog_fixed_height_minor = 2131165288;
    public static final int abc_dialog_fixed_width_major = 2131165289;
    public static final int abc_dialog_fixed_width_minor = 2131165290;
    public static final int abc_dialog_list_padding_bottom_no_buttons = 2131165291;
    public static final int abc_dialog_list_padding_top_no_title = 2131165292;
    public static final int abc_dialog_min_width_major = 2131165293;
    public static final int abc_dialog_min_width_minor = 2131165294;
    public static final int abc_dialog_padding_material = 2131165295;
    public static final int abc_dialog_padding_top_material = 2131165296;
    public static final int abc_dialog_title_divider_material = 2131165297;
    /**
     * abc_disabled_alpha_material_dark (2131165298) and the unprefixed
     * disabled_alpha_material_dark further down (2131165605) are unrelated constants with
     * different values. The same holds for the two _light fields, 2131165299 and 2131165606.
     */
    public static final int abc_disabled_alpha_material_dark = 2131165298;
    public static final int abc_disabled_alpha_material_light = 2131165299;
    public static final int abc_dropdownitem_icon_width = 2131165300;
    public static final int abc_dropdownitem_text_padding_left = 2131165301;
    public static final int abc_dropdownitem_text_padding_right = 2131165302;
    public static final int abc_edit_text_inset_bottom_material = 2131165303;
    public static final int abc_edit_text_inset_horizontal_material = 2131165304;
    public static final int abc_edit_text_inset_top_material = 2131165305;
    public static final int abc_floating_window_z = 2131165306;
    public static final int abc_list_item_height_large_material = 2131165307;
    public static final int abc_list_item_height_material = 2131165308;
    public static final int abc_list_item_height_small_material = 2131165309;
    public static final int abc_list_item_padding_horizontal_material = 2131165310;
    public static final int abc_panel_menu_list_width = 2131165311;
    public static final int abc_progress_bar_height_material = 2131165312;
    public static final int abc_search_view_preferred_height = 2131165313;
    public static final int abc_search_view_preferred_width = 2131165314;
    public static final int abc_seekbar_track_background_height_material = 2131165315;
    public static final int abc_seekbar_track_progress_height_material = 2131165316;
    public static final int abc_select_dialog_padding_start_material = 2131165317;
    public static final int abc_switch_padding = 2131165318;
    public static final int abc_text_size_body_1_material = 2131165319;
    public static final int abc_text_size_body_2_material = 2131165320;
    public static final int abc_text_size_button_material = 2131165321;
    public static final int abc_text_size_caption_material = 2131165322;
    /**
     * The display_1 to display_4 fields hold 2131165323 to 2131165326. They are consecutive
     * because they sit on adjacent lines, which is the only relation these values keep.
     */
    public static final int abc_text_size_display_1_material = 2131165323;
    public static final int abc_text_size_display_2_material = 2131165324;
    public static final int abc_text_size_display_3_material = 2131165325;
    public static final int abc_text_size_display_4_material = 2131165326;
    public static final int abc_text_size_headline_material = 2131165327;
    public static final int abc_text_size_large_material = 2131165328;
    public static final int abc_text_size_medium_material = 2131165329;
    public static final int abc_text_size_menu_header_material = 2131165330;
    public static final int abc_text_size_menu_material = 2131165331;
    public static final int abc_text_size_small_material = 2131165332;
    public static final int abc_text_size_subhead_material = 2131165333;
    public static final int abc_text_size_subtitle_material_toolbar = 2131165334;
    public static final int abc_text_size_title_material = 2131165335;
    public static final int abc_text_size_title_material_toolbar = 2131165336;
    /**
     * access_code_height starts the fields after the abc_ group at 2131165337, exactly one past
     * that group's last value, so no number is skipped between groups. Adding or removing any
     * field above this line would shift every value from here to the end.
     */
    public static final int access_code_height = 2131165337;
    public static final int access_code_width = 2131165338;
    public static final int activity_horizontal_margin = 2131165339;
    public static final int activity_vertical_margin = 2131165340;
    public static final int adapter_item_icon_call_size = 2131165341;
    public static final int adapter_item_icon_call_tablet_size = 2131165342;
    public static final int adapter_item_icon_msg_size = 2131165343;
    public static final int adapter_item_icon_msg_tablet_size = 2131165344;
    public static final int add_friends_item_left_width = 2131165345;
    public static final int after_call_share_dailog_close_height = 2131165346;
    public static final int after_call_share_dailog_padding_bottom = 2131165347;
    public static final int after_call_share_dialog_item_height = 2131165348;
    public static final int amazon_gift_text_size = 2131165349;
    public static final int amazon_gift_view_height = 2131165350;
    public static final int amazon_gift_view_width = 2131165351;
    public static final int applovin_sdk_actionBarHeight = 2131165352;
    public static final int applovin_sdk_adControlButton_height = 2131165353;
    public static final int applovin_sdk_adControlButton_width = 2131165354;
    public static final int applovin_sdk_mediationDebuggerDetailListItemTextSize = 2131165355;
    public static final int applovin_sdk_mediationDebuggerSectionHeight = 2131165356;
    public static final int applovin_sdk_mediationDebuggerSectionTextSize = 2131165357;
    public static final int applovin_sdk_mrec_height = 2131165358;
    public static final int applovin_sdk_mrec_width = 2131165359;
    public static final int backup_progress_size = 2131165360;
    public static final int backup_progress_width = 2131165361;
    public static final int bind_emial_marginTop = 2131165362;
    /**
     * Although the name ends in lineSpacingMultiplier, the field is an int equal to 2131165363. It
     * has no fractional part, so no fractional quantity can come from this field itself.
     */
    public static final int bind_lineSpacingMultiplier = 2131165363;
    public static final int bind_phone_marginTop = 2131165364;
    public static final int bottom_height = 2131165365;
    public static final int bottom_icon_img_height = 2131165366;
    public static final int browser_actions_context_menu_max_width = 2131165367;
    public static final int browser_actions_context_menu_min_padding = 2131165368;
    public static final int btn_big_height = 2131165369;
    public static final int btn_height = 2131165370;
    public static final int btn_icon_size = 2131165371;
    /**
     * The ordinal words in the buy_number_ names do not follow numeric order.
     * buy_number_fifth_text_margin_bottom is 2131165372, while buy_number_first_text_margin_top
     * two lines down is 2131165374, because values track list position rather than the word in the
     * name.
     */
    public static final int buy_number_fifth_text_margin_bottom = 2131165372;
    public static final int buy_number_fifth_text_margin_top = 2131165373;
    public static final int buy_number_first_text_margin_top = 2131165374;
    public static final int buy_number_fourth_text_margin = 2131165375;
    public static final int buy_number_private_number_size = 2131165376;
    public static final int buy_number_second_text_margin_bottom = 2131165377;
    public static final int buy_number_second_text_margin_top = 2131165378;
    public static final int buy_number_text_size = 2131165379;
    public static final int buy_number_third_text_margin_bottom = 2131165380;
    public static final int buy_premium_first_text_margin_top = 2131165381;
    public static final int buy_premium_second_text_margin_top = 2131165382;
    public static final int buy_premium_third_text_margin_bottom = 2131165383;
    public static final int buy_premium_third_text_margin_top = 2131165384;
    public static final int call_activity_bottom_height = 2131165385;
    public static final int call_activity_bottom_margin_top = 2131165386;
    public static final int call_activity_bottom_padding = 2131165387;
    public static final int call_activity_contact_image_size = 2131165388;
    public static final int call_activity_new_call_button_margin = 2131165389;
    public static final int call_activity_new_call_hint_text_margin = 2131165390;
    public static final int call_activity_padding_bottom = 2131165391;
    public static final int call_activity_pop_text_size = 2131165392;
    public static final int call_activity_toast_height = 2131165393;
    public static final int call_activity_top_name_text_size = 2131165394;
    public static final int call_descript_min_height = 2131165395;
    public static final int call_end_member_height = 2131165396;
    public static final int call_end_member_text_height = 2131165397;
    public static final int call_history_voice_recording_icon_size = 2131165398;
    public static final int call_menu_height = 2131165399;
    public static final int call_menu_icon_size = 2131165400;
    public static final int call_menu_text_size = 2131165401;
    public static final int call_menu_width = 2131165402;
    public static final int call_newcall_bottom_text_height = 2131165403;
    public static final int call_newcall_bottom_textsize = 2131165404;
    public static final int call_newcall_button_corner_height = 2131165405;
    public static final int call_newcall_button_height = 2131165406;
    public static final int call_newcall_button_text_size = 2131165407;
    public static final int call_newcall_dimen_height = 2131165408;
    public static final int call_newcall_title_height = 2131165409;
    public static final int call_number_size = 2131165410;
    public static final int call_quality_share_dialog_item_invite_text_size = 2131165411;
    public static final int call_quality_share_dialog_item_invite_title_size = 2131165412;
    public static final int call_quality_share_dialog_item_text_size = 2131165413;
    public static final int call_quality_share_dialog_item_titile_size = 2131165414;
    public static final int call_quality_share_dialog_text_size = 2131165415;
    public static final int call_quality_share_dialog_title_size = 2131165416;
    public static final int call_rates_item_height = 2131165417;
    public static final int call_records_listview_bottom_layout_height = 2131165418;
    public static final int call_top_name_height = 2131165419;
    /**
     * call_transfer_bg_size, call_transfer_bg_size1 and call_transfer_bg_size2 hold 2131165420,
     * 2131165421 and 2131165422. The trailing digit is not an offset into anything; size2 is two
     * more than the unsuffixed field only because it sits two lines lower.
     */
    public static final int call_transfer_bg_size = 2131165420;
    public static final int call_transfer_bg_size1 = 2131165421;
    public static final int call_transfer_bg_size2 = 2131165422;
    public static final int cannot_renew_first_text_margin_top = 2131165423;
    public static final int cannot_renew_second_text_margin_top = 2131165424;
    public static final int cannot_renew_third_text_margin_top = 2131165425;
    /**
     * The _16 and _48 suffixes differ by 32, yet the values differ by one: 2131165426 here and
     * 2131165427 on the next line.
     */
    public static final int chat_bottom_edittest_right_margin_16 = 2131165426;
    public static final int chat_bottom_edittest_right_margin_48 = 2131165427;
    public static final int chat_bottom_height = 2131165428;
    public static final int chat_bottom_tools_btn_height = 2131165429;
    public static final int chat_bottom_tools_btn_width = 2131165430;
    public static final int chat_bottom_tools_height = 2131165431;
    /**
     * chat_bottom_tools_height_all is 2131165432, height_all_land is 2131165433 and height_land is
     * 2131165434. Each suffix combination is its own constant, so none can be derived from
     * another.
     */
    public static final int chat_bottom_tools_height_all = 2131165432;
    public static final int chat_bottom_tools_height_all_land = 2131165433;
    public static final int chat_bottom_tools_height_land = 2131165434;
    public static final int chat_bottom_tools_layout_height = 2131165435;
    public static final int chat_call_incoming_bg_height = 2131165436;
    public static final int chat_call_incoming_bg_round_corner = 2131165437;
    public static final int chat_call_incoming_bg_width = 2131165438;
    public static final int chat_call_showpanel_textSize = 2131165439;
    public static final int chat_call_textSize = 2131165440;
    public static final int chat_contact_height = 2131165441;
    public static final int chat_contact_image_size = 2131165442;
    public static final int chat_contact_width = 2131165443;
    /**
     * chat_content_min_height (2131165444) has nothing to do with ChattingContentMinHeight near
     * the top (2131165196). Similar wording in names never implies a shared value in this table.
     */
    public static final int chat_content_min_height = 2131165444;
    public static final int chat_content_padding = 2131165445;
    public static final int chat_edit_text_size = 2131165446;
    public static final int chat_emoji_ViewPager_height = 2131165447;
    public static final int chat_emoji_circle_images_height = 2131165448;
    public static final int chat_emoji_item_height = 2131165449;
    public static final int chat_emoji_layout_height = 2131165450;
    public static final int chat_emoji_width = 2131165451;
    public static final int chat_head_title_padding = 2131165452;
    public static final int chat_image_max_size = 2131165453;
    public static final int chat_image_min_size = 2131165454;
    public static final int chat_map_height = 2131165455;
    public static final int chat_map_msg_height = 2131165456;
    public static final int chat_map_width = 2131165457;
    public static final int chat_menu_item_height = 2131165458;
    public static final int chat_menu_layout_width = 2131165459;
    public static final int chat_offline_textSize = 2131165460;
    public static final int chat_record_volume_shadow_width = 2131165461;
    public static final int chat_send_contact_name_maxwidth = 2131165462;
    public static final int chat_send_contact_width = 2131165463;
    public static final int chat_setting_item_height = 2131165464;
    public static final int chat_settings_group_background_height = 2131165465;
    public static final int chat_settings_group_setting_text_height = 2131165466;
    public static final int chat_settings_info_item_height = 2131165467;
    public static final int chat_settings_title_padding = 2131165468;
    public static final int chat_slide_up_arrow_height = 2131165469;
    public static final int chat_slide_up_button_height = 2131165470;
    public static final int chat_slide_up_button_margin_bottom = 2131165471;
    public static final int chat_slide_up_button_width = 2131165472;
    public static final int chat_slide_up_lock_height = 2131165473;
    public static final int chat_slide_up_lock_width = 2131165474;
    public static final int chat_time_line_margin_bottom = 2131165475;
    public static final int chat_time_tv_padding_bottom = 2131165476;
    public static final int chat_time_tv_padding_top = 2131165477;
    public static final int chat_toast_height = 2131165478;
    public static final int chat_toast_padding = 2131165479;
    public static final int chat_toast_padding_large = 2131165480;
    public static final int chat_toast_padding_middle = 2131165481;
    public static final int chat_video_play_icon_circle_size = 2131165482;
    public static final int chat_video_play_icon_circle_width = 2131165483;
    public static final int chat_video_size_height = 2131165484;
    public static final int chat_voice_text_size = 2131165485;
    public static final int chat_voice_toggle_button_size = 2131165486;
    public static final int chatting_item_padding_bottom_height = 2131165487;
    public static final int check_in_rules_text_size = 2131165488;
    public static final int checkin_check_button_margin_top = 2131165489;
    public static final int checkin_check_get_now_margin_top = 2131165490;
    public static final int checkin_check_tip_margin_bottom = 2131165491;
    public static final int checkin_check_tip_margin_top = 2131165492;
    public static final int checkin_check_titlebar_tip_height = 2131165493;
    public static final int checkin_daily_hint_text_size = 2131165494;
    public static final int checkin_list_date_text_max_size = 2131165495;
    public static final int checkin_list_item_bottom_view_height = 2131165496;
    public static final int checkin_list_level_change_icon_height = 2131165497;
    public static final int checkin_list_level_change_icon_margin_right = 2131165498;
    public static final int checkin_list_level_change_icon_margin_top = 2131165499;
    public static final int checkin_list_level_change_icon_width = 2131165500;
    public static final int checkin_list_status_icon_min_bottom_margin = 2131165501;
    public static final int checkin_list_status_icon_top_margin = 2131165502;
    public static final int checkin_list_today_text_margin = 2131165503;
    public static final int checkin_lottery_free_credit_margin_top = 2131165504;
    public static final int checkin_lottery_title_margin_top = 2131165505;
    public static final int com_facebook_likeboxcountview_border_radius = 2131165506;
    public static final int com_facebook_likeboxcountview_border_width = 2131165507;
    public static final int com_facebook_likeboxcountview_caret_height = 2131165508;
    public static final int com_facebook_likeboxcountview_caret_width = 2131165509;
    public static final int com_facebook_likeboxcountview_text_padding = 2131165510;
    public static final int com_facebook_likeboxcountview_text_size = 2131165511;
    public static final int com_facebook_likeview_edge_padding = 2131165512;
    public static final int com_facebook_likeview_internal_padding = 2131165513;
    public static final int com_facebook_likeview_text_size = 2131165514;
    public static final int com_facebook_profilepictureview_preset_size_large = 2131165515;
    public static final int com_facebook_profilepictureview_preset_size_normal = 2131165516;
    public static final int com_facebook_profilepictureview_preset_size_small = 2131165517;
    public static final int com_facebook_share_button_compound_drawable_padding = 2131165518;
    public static final int com_facebook_share_button_padding_bottom = 2131165519;
    public static final int com_facebook_share_button_padding_left = 2131165520;
    public static final int com_facebook_share_button_padding_right = 2131165521;
    public static final int com_facebook_share_button_padding_top = 2131165522;
    public static final int com_facebook_share_button_text_size = 2131165523;
    public static final int com_facebook_tooltip_horizontal_padding = 2131165524;
    public static final int common_title_back_size = 2131165525;
    public static final int common_title_padding = 2131165526;
    /**
     * compat_button_inset_horizontal_material is 2131165527, while
     * abc_button_inset_horizontal_material is 2131165277. Matching suffixes across the compat_ and
     * abc_ prefixes do not make the values equal.
     */
    public static final int compat_button_inset_horizontal_material = 2131165527;
    public static final int compat_button_inset_vertical_material = 2131165528;
    public static final int compat_button_padding_horizontal_material = 2131165529;
    public static final int compat_button_padding_vertical_material = 2131165530;
    public static final int compat_control_corner_material = 2131165531;
    public static final int compat_notification_large_icon_max_height = 2131165532;
    public static final int compat_notification_large_icon_max_width = 2131165533;
    public static final int conference_datail_middle_round_circle_margin_top = 2131165534;
    public static final int conference_detail_middle_round_circle = 2131165535;
    public static final int conference_detail_side_round_circle = 2131165536;
    public static final int contact_info_btn_layout_icon_height = 2131165537;
    public static final int contact_item_message_text_size = 2131165538;
    public static final int contact_item_title_text_size = 2131165539;
    public static final int contact_permission_tips_margin_top = 2131165540;
    public static final int contacts_add_key_layout_width = 2131165541;
    public static final int contacts_operations_bar_height = 2131165542;
    public static final int contacts_sidebar_ItemHeight = 2131165543;
    public static final int contacts_sidebar_TextSize = 2131165544;
    public static final int contacts_sidebar_radius = 2131165545;
    public static final int country_item_height = 2131165546;
    public static final int country_sidebar_ItemHeight = 2131165547;
    public static final int country_sidebar_TextSize = 2131165548;
    public static final int cpb_default_stroke_width = 2131165549;
    public static final int credit_card_info_font_m = 2131165550;
    public static final int credit_card_info_font_s = 2131165551;
    public static final int credit_offer_location_topmargin = 2131165552;
    public static final int default_corner_radius = 2131165553;
    public static final int default_text_size = 2131165554;
    public static final int dialog_btn_height = 2131165555;
    public static final int dialog_btn_marginBottom = 2131165556;
    public static final int dialog_btn_marginLeft = 2131165557;
    public static final int dialog_btn_marginTop = 2131165558;
    public static final int dialog_pading = 2131165559;
    public static final int dialog_title_marginTop = 2131165560;
    public static final int dialog_voice_mic_width = 2131165561;
    public static final int dialog_voice_msg_width = 2131165562;
    public static final int dialog_width = 2131165563;
    /**
     * elrania_profile_layout_height takes 2131165564, one more than dialog_width directly above
     * it. Its value depends only on where the line stands, so moving this pair would renumber it
     * and every field it passes over.
     */
    public static final int elrania_profile_layout_height = 2131165564;
    public static final int elrania_profile_photo_height = 2131165565;
    public static final int dip_appwall_btn_min_length = 2131165566;
    public static final int dip_appwall_facebook_icon = 2131165567;
    public static final int dip_appwall_item_min_height = 2131165568;
    public static final int dip_appwall_margin_2dip = 2131165569;
    public static final int dip_appwall_margin_5dip = 2131165570;
    public static final int dip_appwall_middle_info_padding = 2131165571;
    public static final int dip_appwall_photo_height = 2131165572;
    public static final int dip_appwall_rating_star = 2131165573;
    public static final int dip_complete_dialog_item_min_height_30dp = 2131165574;
    public static final int dip_edit_height = 2131165575;
    /**
     * The number words in the dip_ names carry no numeric meaning. dip_fifteen is 2131165576,
     * dip_fifty is 2131165577 and dip_ten is 2131165598, so dip_ten holds the largest of the
     * three.
     */
    public static final int dip_fifteen = 2131165576;
    public static final int dip_fifty = 2131165577;
    public static final int dip_forty = 2131165578;
    public static final int dip_forty_five = 2131165579;
    public static final int dip_list_item_catalog_height = 2131165580;
    public static final int dip_list_item_height = 2131165581;
    public static final int dip_list_item_height_max = 2131165582;
    public static final int dip_list_item_height_secretary = 2131165583;
    public static final int dip_list_item_name_max_width = 2131165584;
    public static final int dip_msg_call = 2131165585;
    public static final int dip_msg_call_layout_width = 2131165586;
    public static final int dip_msg_call_margin_top = 2131165587;
    public static final int dip_photo_height = 2131165588;
    public static final int dip_photo_height_edit = 2131165589;
    public static final int dip_photo_layout_height = 2131165590;
    /**
     * dip_recommend_dialog_margin_100dp (2131165591) is lower than
     * dip_recommend_dialog_margin_10dp (2131165592) only because it is listed first. The digits in
     * these four names never enter their values.
     */
    public static final int dip_recommend_dialog_margin_100dp = 2131165591;
    public static final int dip_recommend_dialog_margin_10dp = 2131165592;
    public static final int dip_recommend_dialog_margin_30dp = 2131165593;
    public static final int dip_recommend_dialog_margin_50dp = 2131165594;
    public static final int dip_recommend_dialog_padding = 2131165595;
    public static final int dip_seventy_five = 2131165596;
    public static final int dip_sixty = 2131165597;
    public static final int dip_ten = 2131165598;
    public static final int dip_thirty_five = 2131165599;
    public static final int dip_top_back = 2131165600;
    public static final int dip_top_back_7tablet = 2131165601;
    public static final int dip_top_back_status = 2131165602;
    public static final int dip_top_name_height = 2131165603;
    public static final int dip_twenty = 2131165604;
    public static final int disabled_alpha_material_dark = 2131165605;
    public static final int disabled_alpha_material_light = 2131165606;
    public static final int drawable_padding = 2131165607;
    public static final int empty_message_item_height = 2131165608;
    public static final int empty_message_item_margin_left_right = 2131165609;
    public static final int empty_message_item_margin_top_bottom = 2131165610;
    public static final int expire_dialog_item_height = 2131165611;
    public static final int fastscroll_default_thickness = 2131165612;
    public static final int fastscroll_margin = 2131165613;
    public static final int fastscroll_minimum_range = 2131165614;
    public static final int favorite_star_size = 2131165615;
    public static final int feeling_lucky_bottom_margin = 2131165616;
    public static final int feeling_lucky_coupon_text_size = 2131165617;
    public static final int feeling_lucky_gift_size = 2131165618;
    public static final int feeling_lucky_text_margin = 2131165619;
    public static final int feeling_lucky_title_size = 2131165620;
    public static final int feeling_lucky_top_height = 2131165621;
    public static final int get_free_chance_view_height = 2131165622;
    public static final int get_free_chance_view_weith = 2131165623;
    public static final int group_call_control_btn_h = 2131165624;
    public static final int group_call_control_btn_w = 2131165625;
    public static final int group_call_control_callingbtn_w = 2131165626;
    public static final int group_control_item_height = 2131165627;
    public static final int group_control_item_padding_left = 2131165628;
    public static final int group_control_item_padding_right = 2131165629;
    public static final int group_control_item_text_size = 2131165630;
    public static final int group_create_dialog_width = 2131165631;
    public static final int guide_rect_boder = 2131165632;
    public static final int head_img_size = 2131165633;
    public static final int hide_keypad_layout_height = 2131165634;
    /**
     * highlight_alpha_material_colored through hint_pressed_alpha_material_light are seven plain
     * ints, 2131165635 to 2131165641. Every field in the class is an int, whatever its name says.
     */
    public static final int highlight_alpha_material_colored = 2131165635;
    public static final int highlight_alpha_material_dark = 2131165636;
    public static final int highlight_alpha_material_light = 2131165637;
    public static final int hint_alpha_material_dark = 2131165638;
    public static final int hint_alpha_material_light = 2131165639;
    public static final int hint_pressed_alpha_material_dark = 2131165640;
    public static final int hint_pressed_alpha_material_light = 2131165641;
    public static final int history_first_all_clear_minwidth = 2131165642;
    public static final int history_list_ad_view_margin_left = 2131165643;
    public static final int icon_call_voicemail_padding_left = 2131165644;
    public static final int icon_call_voicemail_width = 2131165645;
    public static final int icon_size = 2131165646;
    public static final int image_lottery_gift_amazon_padding = 2131165647;
    public static final int image_lottery_gift_height = 2131165648;
    public static final int image_lottery_gift_padding = 2131165649;
    public static final int image_lottery_gift_width = 2131165650;
    public static final int img_voice_size = 2131165651;
    public static final int inte_topup_banner_hight = 2131165652;
    public static final int inte_topup_product_bg_radius = 2131165653;
    public static final int inte_topup_product_item_hight = 2131165654;
    public static final int item_height = 2131165655;
    public static final int item_touch_helper_max_drag_scroll_per_frame = 2131165656;
    public static final int item_touch_helper_swipe_escape_max_velocity = 2131165657;
    public static final int item_touch_helper_swipe_escape_velocity = 2131165658;
    /**
     * keypad_active_call_normal_textsize is 2131165659 and the next field is 2131165660. Pairs
     * like this differ by one, so a caller mixing them up gets no error, just the neighbouring
     * number.
     */
    public static final int keypad_active_call_normal_textsize = 2131165659;
    public static final int keypad_active_call_samll_textsize = 2131165660;
    public static final int keypad_all_rounded_bg_height = 2131165661;
    /**
     * keypad_call_btn_big_height (2131165662) and keypad_call_button_big_height (2131165663) are
     * two separate fields, one apart. Either spelling compiles, so the exact name a caller writes
     * decides which value it receives.
     */
    public static final int keypad_call_btn_big_height = 2131165662;
    public static final int keypad_call_button_big_height = 2131165663;
    public static final int keypad_call_button_user_guide_cover_margin = 2131165664;
    public static final int keypad_contact_name_textsize = 2131165665;
    public static final int keypad_content_margin = 2131165666;
    public static final int keypad_country_code_height = 2131165667;
    public static final int keypad_country_code_text_size = 2131165668;
    public static final int keypad_first_select_contact_width = 2131165669;
    public static final int keypad_first_top_code_height = 2131165670;
    public static final int keypad_first_top_country_height = 2131165671;
    public static final int keypad_first_top_country_text_size = 2131165672;
    public static final int keypad_first_top_elrania_name_size = 2131165673;
    public static final int keypad_first_top_elrania_photo_height = 2131165674;
    public static final int keypad_first_top_elrania_photo_width = 2131165675;
    public static final int keypad_first_top_disconnect_text_size = 2131165676;
    public static final int keypad_first_top_height = 2131165677;
    public static final int keypad_first_top_select_contact_head_size = 2131165678;
    public static final int keypad_first_top_select_contact_width = 2131165679;
    public static final int keypad_input_number_text_size = 2131165680;
    /**
     * This lower-case keypad_key_height is 2131165681, distinct from Keypad_key_height's
     * 2131165214 near the top. Both can be referenced in the same caller without any name
     * conflict.
     */
    public static final int keypad_key_height = 2131165681;
    public static final int keypad_main_credit_pop_text_size = 2131165682;
    public static final int keypad_main_history_icon_height = 2131165683;
    public static final int keypad_main_letters_text_size = 2131165684;
    public static final int keypad_main_number_text_size = 2131165685;
    public static final int keypad_popup_cancel_text_size = 2131165686;
    public static final int keypad_quality_hint_text_size = 2131165687;
    public static final int keypad_recent_nohistory_detail_text_size = 2131165688;
    public static final int keypad_recent_nohistory_text_size = 2131165689;
    public static final int keypad_show_hide_height = 2131165690;
    public static final int keypad_switcher_call_margin = 2131165691;
    public static final int keypad_switcher_show_size = 2131165692;
    public static final int keypad_switcher_show_text_normal_size = 2131165693;
    public static final int keypad_switcher_show_text_small_size = 2131165694;
    public static final int launch_logo_top = 2131165695;
    public static final int list_view_padding_bottom = 2131165696;
    public static final int lottery_loading_content_height = 2131165697;
    /**
     * lottery_text_spacing_multiplier is the int 2131165698. Like bind_lineSpacingMultiplier, its
     * name does not give it a fractional type.
     */
    public static final int lottery_text_spacing_multiplier = 2131165698;
    public static final int lottery_total_user_tv_margin_top = 2131165699;
    public static final int lottery_tv_margin_top = 2131165700;
    public static final int lucky_box_height = 2131165701;
    public static final int lucky_box_time_height = 2131165702;
    public static final int lucky_box_time_width = 2131165703;
    public static final int lucky_box_width = 2131165704;
    /**
     * The media2_widget_ fields form one contiguous block of 28 constants, from 2131165705 here to
     * 2131165732 at media2_widget_title_bar_height.
     */
    public static final int media2_widget_bottom_bar_height = 2131165705;
    public static final int media2_widget_custom_progress_margin_bottom = 2131165706;
    public static final int media2_widget_custom_progress_max_size = 2131165707;
    public static final int media2_widget_custom_progress_thumb_size = 2131165708;
    public static final int media2_widget_embedded_icon_padding = 2131165709;
    public static final int media2_widget_embedded_settings_width = 2131165710;
    public static final int media2_widget_full_icon_padding = 2131165711;
    public static final int media2_widget_full_settings_width = 2131165712;
    public static final int media2_widget_icon_margin = 2131165713;
    public static final int media2_widget_icon_size = 2131165714;
    public static final int media2_widget_music_view_artist_text_size = 2131165715;
    public static final int media2_widget_music_view_full_image_size = 2131165716;
    public static final int media2_widget_music_view_full_padding = 2131165717;
    public static final int media2_widget_music_view_image_title_gap = 2131165718;
    public static final int media2_widget_music_view_landscape_text_minimum_width = 2131165719;
    public static final int media2_widget_music_view_title_text_size = 2131165720;
    public static final int media2_widget_pause_icon_padding = 2131165721;
    public static final int media2_widget_settings_height = 2131165722;
    public static final int media2_widget_settings_icon_size = 2131165723;
    public static final int media2_widget_settings_main_text_size = 2131165724;
    public static final int media2_widget_settings_offset = 2131165725;
    public static final int media2_widget_settings_sub_text_size = 2131165726;
    public static final int media2_widget_settings_text_height = 2131165727;
    public static final int media2_widget_subtitle_corner_radius = 2131165728;
    public static final int media2_widget_subtitle_outline_width = 2131165729;
    public static final int media2_widget_subtitle_shadow_offset = 2131165730;
    public static final int media2_widget_subtitle_shadow_radius = 2131165731;
    public static final int media2_widget_title_bar_height = 2131165732;
    public static final int message_chat_search_edittext_height = 2131165733;
    public static final int message_list_head_divider_margin_left_width = 2131165734;
    public static final int message_list_item_head_rl_width = 2131165735;
    public static final int message_navigation_close_button_height = 2131165736;
    public static final int message_navigation_img_height = 2131165737;
    public static final int message_navigation_text_line_spcaer = 2131165738;
    public static final int message_navigation_text_margin_top = 2131165739;
    public static final int message_navigation_text_padding_left_right = 2131165740;
    public static final int message_navigation_text_size = 2131165741;
    public static final int message_navigation_title_line_spcaer = 2131165742;
    public static final int message_navigation_title_size = 2131165743;
    public static final int messages_first_search_edit_margin = 2131165744;
    public static final int more_arrow_size = 2131165745;
    public static final int more_first_layout_height = 2131165746;
    public static final int more_usage_margin_left = 2131165747;
    /**
     * Despite the word negative in its name, this field holds the positive value 2131165748. Every
     * value in the table is positive and below Integer.MAX_VALUE.
     */
    public static final int negative_chat_menu_layout_width = 2131165748;
    public static final int newcall_whileincall_buttonsize = 2131165749;
    public static final int newcall_whileincall_textsize = 2131165750;
    public static final int no_day_timepicker_height = 2131165751;
    public static final int non_download_offer_desc_text_size = 2131165752;
    /**
     * The notification_ fields run from 2131165753 here to 2131165767 at
     * notification_top_pad_large_text, 15 constants in all. Adding one inside the block would push
     * the rest of the file up by one.
     */
    public static final int notification_action_icon_size = 2131165753;
    public static final int notification_action_text_size = 2131165754;
    public static final int notification_big_circle_margin = 2131165755;
    public static final int notification_content_margin_start = 2131165756;
    public static final int notification_large_icon_height = 2131165757;
    public static final int notification_large_icon_width = 2131165758;
    public static final int notification_main_column_padding_top = 2131165759;
    public static final int notification_media_narrow_margin = 2131165760;
    public static final int notification_right_icon_size = 2131165761;
    public static final int notification_right_side_padding_top = 2131165762;
    public static final int notification_small_icon_background_padding = 2131165763;
    public static final int notification_small_icon_size_as_large = 2131165764;
    public static final int notification_subtext_size = 2131165765;
    public static final int notification_top_pad = 2131165766;
    public static final int notification_top_pad_large_text = 2131165767;
    public static final int package_guide_dialog_title_size = 2131165768;
    public static final int padding_button = 2131165769;
    public static final int pay_by_credit_card_margin = 2131165770;
    public static final int permission_guide_dialog_item_icon_size = 2131165771;
    public static final int permission_guide_dialog_item_width = 2131165772;
    public static final int permission_guide_dialog_width = 2131165773;
    /**
     * phone_mgr_get_item_space_15 and _20 hold 2131165774 and 2131165775. Their suffixes differ by
     * five, but their values differ by one.
     */
    public static final int phone_mgr_get_item_space_15 = 2131165774;
    public static final int phone_mgr_get_item_space_20 = 2131165775;
    public static final int pinned_head_height = 2131165776;
    public static final int point_task_new_dialog_img_height = 2131165777;
    public static final int point_task_new_dialog_img_width = 2131165778;
    public static final int point_task_new_dialog_width = 2131165779;
    public static final int popup_menu_width = 2131165780;
    public static final int portout_common_padding_size = 2131165781;
    public static final int portout_edt_height = 2131165782;
    public static final int portout_edt_margin_left = 2131165783;
    public static final int portout_line_spacing = 2131165784;
    public static final int portout_step_container_height = 2131165785;
    public static final int portout_step_margin_size = 2131165786;
    public static final int portout_step_size = 2131165787;
    /**
     * portout_text_size_12 through portout_text_size_21 are seven fields, 2131165788 to
     * 2131165794. The suffixes step by 2, 1, 1, 2, 2 and 1, while the values step by exactly 1
     * each time, so no suffix can be recovered from a value.
     */
    public static final int portout_text_size_12 = 2131165788;
    public static final int portout_text_size_14 = 2131165789;
    public static final int portout_text_size_15 = 2131165790;
    public static final int portout_text_size_16 = 2131165791;
    public static final int portout_text_size_18 = 2131165792;
    public static final int portout_text_size_20 = 2131165793;
    public static final int portout_text_size_21 = 2131165794;
    public static final int portout_tip_margin_left_right_size = 2131165795;
    public static final int portout_tip_margin_size = 2131165796;
    public static final int private_mgr_hint_text_height = 2131165797;
    public static final int private_phone_finish_btn_margin = 2131165798;
    public static final int private_phone_finish_btn_padding = 2131165799;
    public static final int product_item_margin_left = 2131165800;
    /**
     * product_item_margin_left_larger is 2131165801, one above product_item_margin_left. The word
     * larger describes nothing numeric about the field itself.
     */
    public static final int product_item_margin_left_larger = 2131165801;
    public static final int profile_bg_img_height = 2131165802;
    public static final int profile_contact_number_item_height = 2131165803;
    public static final int profile_cove_height = 2131165804;
    public static final int profile_elrania_contact_info_item_height = 2131165805;
    public static final int profile_favourite_btn_height = 2131165806;
    public static final int profile_head_img_margin_bottom = 2131165807;
    /**
     * profile_head_img_size_big (2131165808) is numerically below profile_head_img_size_small
     * (2131165809). Comparing these values therefore says nothing about what the words big and
     * small mean.
     */
    public static final int profile_head_img_size_big = 2131165808;
    public static final int profile_head_img_size_small = 2131165809;
    public static final int profile_invite_btn_height = 2131165810;
    public static final int profile_item_space = 2131165811;
    public static final int profile_layout_more_head_img_height = 2131165812;
    public static final int register_guide_btn_margin_top = 2131165813;
    public static final int register_guide_content_margin_top = 2131165814;
    public static final int register_guide_content_text_size = 2131165815;
    public static final int register_guide_get_start_btn_height = 2131165816;
    public static final int register_guide_policy_text_padding_top = 2131165817;
    public static final int register_guide_policy_text_size = 2131165818;
    public static final int register_guide_title_margin_top = 2131165819;
    public static final int register_guide_title_text_size = 2131165820;
    public static final int renew_display_why_width = 2131165821;
    public static final int renew_first_text_margin_top = 2131165822;
    public static final int renew_second_text_margin_top = 2131165823;
    public static final int renew_third_text_margin_bottom = 2131165824;
    public static final int renew_third_text_margin_left = 2131165825;
    public static final int renew_third_text_margin_right = 2131165826;
    public static final int renew_third_text_margin_top = 2131165827;
    public static final int restore_icon_size = 2131165828;
    /**
     * rippleRadius and rippleStrokeWidth (2131165829 and 2131165830) use camel case among
     * underscore names. Naming style has no effect on numbering, which stays tied to line
     * position.
     */
    public static final int rippleRadius = 2131165829;
    public static final int rippleStrokeWidth = 2131165830;
    public static final int search_contact_icon_search_height = 2131165831;
    public static final int search_list_photo_height = 2131165832;
    public static final int secondary_number_width = 2131165833;
    public static final int secretary_chat_title_height = 2131165834;
    public static final int segment_radio_button_width = 2131165835;
    public static final int segmented_radio_button_conner_radius = 2131165836;
    public static final int sms_charge_top_right_margin = 2131165837;
    /**
     * The seven splashscreen_ fields run from 2131165838 to 2131165844 in declaration order.
     */
    public static final int splashscreen_icon_mask_size_no_background = 2131165838;
    public static final int splashscreen_icon_mask_size_with_background = 2131165839;
    public static final int splashscreen_icon_mask_stroke_no_background = 2131165840;
    public static final int splashscreen_icon_mask_stroke_with_background = 2131165841;
    public static final int splashscreen_icon_size = 2131165842;
    public static final int splashscreen_icon_size_no_background = 2131165843;
    public static final int splashscreen_icon_size_with_background = 2131165844;
    /**
     * The talk_ fields form a block of 15 constants, from 2131165845 here to 2131165859 at
     * talk_talking_micro_phone_width.
     */
    public static final int talk_background_night_text_max_width = 2131165845;
    public static final int talk_chat_icon_size = 2131165846;
    public static final int talk_flash_light_width = 2131165847;
    public static final int talk_group_head_bg_width = 2131165848;
    public static final int talk_group_head_ripple_radius = 2131165849;
    public static final int talk_group_head_width = 2131165850;
    public static final int talk_head_ripple_radius = 2131165851;
    public static final int talk_member_layout_height = 2131165852;
    public static final int talk_micro_phone_width = 2131165853;
    public static final int talk_record_list_height = 2131165854;
    public static final int talk_session_list_icon_size = 2131165855;
    public static final int talk_talking_flash_light_margin_left = 2131165856;
    public static final int talk_talking_flash_light_margin_top = 2131165857;
    public static final int talk_talking_icon_width = 2131165858;
    public static final int talk_talking_micro_phone_width = 2131165859;
    public static final int text_margin = 2131165860;
    /**
     * The four toast_ fields and eight tooltip_ fields form one run, from 2131165861 here to
     * 2131165872 at tooltip_y_offset_touch.
     */
    public static final int toast_horizontal_padding = 2131165861;
    public static final int toast_horizontal_padding_empty_side = 2131165862;
    public static final int toast_horizontal_padding_icon_side = 2131165863;
    public static final int toast_vertical_padding = 2131165864;
    public static final int tooltip_corner_radius = 2131165865;
    public static final int tooltip_horizontal_padding = 2131165866;
    public static final int tooltip_margin = 2131165867;
    public static final int tooltip_precise_anchor_extra_offset = 2131165868;
    public static final int tooltip_precise_anchor_threshold = 2131165869;
    public static final int tooltip_vertical_padding = 2131165870;
    public static final int tooltip_y_offset_non_touch = 2131165871;
    public static final int tooltip_y_offset_touch = 2131165872;
    public static final int top_right_img_paddingTop = 2131165873;
    public static final int top_status_marginTop = 2131165874;
    public static final int type_of_issue_height = 2131165875;
    public static final int ulr_link_preview_photo_width = 2131165876;
    public static final int url_descript_text_size = 2131165877;
    public static final int url_link_preview_max_width = 2131165878;
    public static final int url_link_preview_max_width_land = 2131165879;
    public static final int url_link_preview_title_max_width = 2131165880;
    public static final int url_link_preview_title_max_width_land = 2131165881;
    public static final int usage_data_size = 2131165882;
    public static final int usage_item_height = 2131165883;
    /**
     * The five user_earn_credit_guide_dialog_ fields hold 2131165884 to 2131165888. The
     * at_most_left and at_most_right pair are simply two adjacent, unrelated numbers.
     */
    public static final int user_earn_credit_guide_dialog_at_most_left_padding = 2131165884;
    public static final int user_earn_credit_guide_dialog_at_most_right_padding = 2131165885;
    public static final int user_earn_credit_guide_dialog_at_most_text_size = 2131165886;
    public static final int user_earn_credit_guide_dialog_credit_num_text_size = 2131165887;
    public static final int user_earn_credit_guide_dialog_credit_text_size = 2131165888;
    public static final int user_guide_dialog_button_size = 2131165889;
    public static final int user_guide_title_size = 2131165890;
    public static final int voice_dialog_msg_title_size = 2131165891;
    public static final int voice_dialog_msn_title_icon_width = 2131165892;
    /**
     * The six vpn_ fields run from 2131165893 here to 2131165898 at vpn_setting_dialog_width.
     */
    public static final int vpn_dialog_btn_height = 2131165893;
    public static final int vpn_earn_credits_dialog_img_width = 2131165894;
    public static final int vpn_img_height = 2131165895;
    public static final int vpn_page_btn_width = 2131165896;
    public static final int vpn_page_text_margin = 2131165897;
    public static final int vpn_setting_dialog_width = 2131165898;
    /**
     * The eight wallet_ fields hold 2131165899 to 2131165906. The radius fields among them are
     * ints, like every other field.
     */
    public static final int wallet_banner_page_margin = 2131165899;
    public static final int wallet_banner_rights_page_margin = 2131165900;
    public static final int wallet_banner_rights_radius = 2131165901;
    public static final int wallet_point_marquee_trend_height = 2131165902;
    public static final int wallet_point_marquee_trend_item_height = 2131165903;
    public static final int wallet_rights_point_radius = 2131165904;
    public static final int wallet_rights_radius = 2131165905;
    public static final int wallet_rights_token_text_size = 2131165906;
    public static final int welcome_privacy_term_size = 2131165907;
    /**
     * This is the last value of the run, 2131165908. A field appended after it would keep the
     * sequence unbroken at 2131165909. Integer.MAX_VALUE is 2147483647, which leaves 16317739
     * further values before an int literal here would overflow.
     */
    public static final int welcome_privacy_top_text_size = 2131165908;
}
