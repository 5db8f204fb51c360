package app.resources;

// String resource ids, mostly for caller ID, calling rates, checkin, chat, contact and
// conference call text.
public final class StringIds {
    /**
     * The ids that have values rise by exactly one per declaration, in the order the names are
     * listed. This one is 2131689905, and callerid_mainphonenumber, four declarations later, is
     * 2131689909. Moving, adding or removing a line therefore breaks the match between a value and
     * its position.
     */
    public static final int callerid_bind_second_phone_text = 2131689905;
    public static final int callerid_china = 2131689906;
    /**
     * This field has no initializer, so it is not a constant expression. Every read of it goes to
     * the field at run time. It also cannot be used where Java requires a constant, such as a
     * switch case label or an annotation element.
     */
    public static final int callerid_china_dialog_content;
    public static final int callerid_china_dialog_title;
    public static final int callerid_mainphonenumber = 2131689909;
    public static final int callerid_phone_number = 2131689910;
    public static final int callerid_private_number = 2131689911;
    public static final int callerid_setting_contact_anonymous_call;
    public static final int callerid_setting_contact_anonymous_tip = 2131689913;
    public static final int callerid_setting_contact_edit_callerid;
    public static final int callerid_setting_select_dialog_note;
    public static final int callerid_setting_select_dialog_title;
    public static final int callerid_title;
    /**
     * The one-per-declaration step holds across the fields without values too. This id is
     * 2131689918 and callingtype_title, thirty declarations later, is 2131689948, exactly thirty
     * higher.
     */
    public static final int calling = 2131689918;
    public static final int calling_rate_querying;
    public static final int calling_rates_bottom_text = 2131689920;
    public static final int calling_rates_btn_text = 2131689921;
    /**
     * Names are ordered by character code, not case-insensitively, so uppercase sorts before
     * lowercase. Here calling_rates_carrier_CHT comes before calling_rates_carrier_Chungwa because
     * 'H' sorts before 'h'. A new name has to go where that ordering puts it, or the ids after it
     * no longer match their positions.
     */
    public static final int calling_rates_carrier_CHT;
    public static final int calling_rates_carrier_Chungwa;
    public static final int calling_rates_carrier_FarEastTone;
    public static final int calling_rates_carrier_Others;
    public static final int calling_rates_carrier_Pager;
    public static final int calling_rates_carrier_TWM;
    public static final int calling_rates_carrier_TWN;
    public static final int calling_rates_carrier_TaiwanMobile;
    public static final int calling_rates_carrier_Vibo;
    public static final int calling_rates_demo_text_landline = 2131689931;
    public static final int calling_rates_demo_text_mobile = 2131689932;
    public static final int calling_rates_hint_area_number = 2131689933;
    public static final int calling_rates_selector_title;
    public static final int calling_rates_text = 2131689935;
    public static final int calling_rates_text_connect;
    public static final int calling_rates_tip_text_num = 2131689937;
    public static final int calling_rates_tip_text_rate = 2131689938;
    public static final int calling_rates_type_Faxing;
    public static final int calling_rates_type_Landline;
    public static final int calling_rates_type_Mobile;
    public static final int calling_rates_type_Other;
    public static final int calling_rates_type_Paging;
    public static final int calling_rates_type_PersonalNumber;
    public static final int calling_rates_type_Satellite;
    /**
     * The same character-code order puts the lowercase calling_rates_type_premium and
     * calling_rates_type_special after the capitalised PersonalNumber and Satellite.
     */
    public static final int calling_rates_type_premium;
    public static final int calling_rates_type_special;
    public static final int callingtype_title = 2131689948;
    public static final int camera_record_short = 2131689949;
    public static final int camera_record_video = 2131689950;
    public static final int can_not_find_conference;
    public static final int canada;
    public static final int cancel;
    public static final int cannnot_send_message = 2131689954;
    public static final int cannnot_send_message_content = 2131689955;
    public static final int cannot_make_phone_call_cause_phone_number_suspend;
    public static final int catalog_name_favorites;
    public static final int change_language_dialog_title;
    public static final int change_language_restart_elrania;
    public static final int change_linkphone_dialog_text;
    public static final int change_number;
    public static final int change_to_free_failed;
    public static final int change_to_payment_failed;
    public static final int chat = 2131689964;
    public static final int chat_broadcast_unread;
    public static final int chat_broadcast_user_read;
    public static final int chat_facebook_invite_credit = 2131689967;
    public static final int chat_menu_cancel_stickyontop;
    public static final int chat_menu_stickyontop;
    public static final int chat_setting_apply_all_descript = 2131689970;
    public static final int chat_setting_apply_to_group_member = 2131689971;
    public static final int chat_setting_apply_to_group_member_descript = 2131689972;
    public static final int chat_setting_message_signature = 2131689973;
    public static final int chat_setting_message_signature_descript = 2131689974;
    public static final int chat_setting_message_signature_hint = 2131689975;
    public static final int chat_setting_message_signature_text;
    public static final int chat_setting_sticky_on_top = 2131689977;
    public static final int cheap_call_vie_elrania = 2131689978;
    public static final int check_callback_rate = 2131689979;
    public static final int check_callback_rate_message_cost;
    public static final int check_callback_rate_message_rate;
    public static final int check_in_ok_text;
    public static final int checkin_acount_blance = 2131689983;
    public static final int checkin_acount_blance_number;
    public static final int checkin_app1;
    public static final int checkin_app1_china;
    public static final int checkin_app2;
    public static final int checkin_app2_china;
    public static final int checkin_bottom_1;
    public static final int checkin_bottom_2;
    public static final int checkin_bottom_3;
    /**
     * The check-in run keeps the step. This id is 2131689992 and checkin_earn_more_credits, four
     * declarations later, is 2131689996.
     */
    public static final int checkin_check_in = 2131689992;
    public static final int checkin_checkin_coupon_extra_credits1;
    public static final int checkin_checkin_coupon_extra_credits2;
    public static final int checkin_coupon;
    public static final int checkin_earn_more_credits = 2131689996;
    public static final int checkin_earn_more_credits_invite = 2131689997;
    public static final int checkin_earn_more_credits_share = 2131689998;
    /**
     * A name that extends another one sorts right after it. This one sits between
     * checkin_earn_more_credits_share (2131689998) and checkin_history_title (2131690000), which
     * leaves exactly one slot for it.
     */
    public static final int checkin_earn_more_credits_share_inchina;
    public static final int checkin_history_title = 2131690000;
    public static final int checkin_level_benefits = 2131690001;
    public static final int checkin_level_benefits_full;
    public static final int checkin_level_change_lost = 2131690003;
    public static final int checkin_level_change_lost_one = 2131690004;
    public static final int checkin_level_change_upgrade = 2131690005;
    public static final int checkin_level_change_upgrade_one = 2131690006;
    public static final int checkin_level_earn_secretary;
    public static final int checkin_level_lost_one = 2131690008;
    public static final int checkin_level_lost_pushmessage;
    public static final int checkin_level_lost_secretary;
    public static final int checkin_level_lost_star = 2131690011;
    public static final int checkin_level_lost_times = 2131690012;
    public static final int checkin_level_lost_times_recovery = 2131690013;
    public static final int checkin_level_lost_two = 2131690014;
    public static final int checkin_level_lost_unfortunately = 2131690015;
    public static final int checkin_level_message_one;
    public static final int checkin_level_message_three;
    public static final int checkin_level_message_two;
    public static final int checkin_level_onestar_message = 2131690019;
    public static final int checkin_level_onestar_times = 2131690020;
    public static final int checkin_level_sum_credits;
    public static final int checkin_level_sum_purchased_credits;
    public static final int checkin_level_title = 2131690023;
    public static final int checkin_level_title_full;
    public static final int checkin_level_title_one = 2131690025;
    public static final int checkin_level_title_two;
    public static final int checkin_level_two_star = 2131690027;
    public static final int checkin_level_twostar_message = 2131690028;
    public static final int checkin_level_upgrade_congratulation = 2131690029;
    public static final int checkin_level_upgrade_one = 2131690030;
    public static final int checkin_level_upgrade_pushmessage;
    public static final int checkin_level_upgrade_secretary;
    public static final int checkin_level_upgrade_two = 2131690033;
    public static final int checkin_level_user = 2131690034;
    public static final int checkin_notification_remind_text;
    public static final int checkin_redeem_now = 2131690036;
    public static final int checkin_remind_me = 2131690037;
    public static final int checkin_result_before = 2131690038;
    public static final int checkin_result_nocoupon;
    public static final int checkin_result_ok;
    public static final int checkin_result_repeat;
    public static final int checkin_share_facebook = 2131690042;
    public static final int checkin_share_inchina = 2131690043;
    public static final int checkin_title = 2131690044;
    /**
     * Short names fall in the same order as compound ones. Here china follows checkin_title
     * (2131690044), and choose, three declarations later, is 2131690048.
     */
    public static final int china;
    public static final int china_dial_china_content;
    public static final int china_dial_china_link;
    public static final int choose = 2131690048;
    public static final int choose_a_vanity_number = 2131690049;
    public static final int choose_din_title = 2131690050;
    public static final int choose_plan_certain_conditions;
    public static final int choose_plan_credit_title_and = 2131690052;
    public static final int choose_plan_credit_title_minutes_plan = 2131690053;
    public static final int choose_plan_credit_title_texts = 2131690054;
    public static final int choose_plan_credit_title_texts_plan = 2131690055;
    public static final int choose_plan_credit_title_unlimited = 2131690056;
    public static final int choose_plan_credits;
    public static final int choose_plan_day = 2131690058;
    public static final int choose_plan_days = 2131690059;
    public static final int choose_plan_dollar;
    public static final int choose_plan_footer_certain_conditions;
    public static final int choose_plan_footer_certain_conditions_other;
    public static final int choose_plan_footer_certain_conditions_uk;
    public static final int choose_plan_footer_compare_plan = 2131690064;
    public static final int choose_plan_getting_list;
    public static final int choose_plan_getting_list_fail = 2131690066;
    public static final int choose_plan_getting_list_timeout = 2131690067;
    public static final int choose_plan_google_play_product_not_enough;
    public static final int choose_plan_hint_change;
    public static final int choose_plan_hint_choose;
    public static final int choose_plan_hint_phone_number = 2131690071;
    public static final int choose_plan_html_dot;
    public static final int choose_plan_minutes;
    public static final int choose_plan_month;
    public static final int choose_plan_monthly_usage = 2131690075;
    public static final int choose_plan_months = 2131690076;
    public static final int choose_plan_pay_as_you_go;
    public static final int choose_plan_pay_per_minute;
    public static final int choose_plan_texts;
    public static final int choose_plan_title;
    public static final int choose_plan_title_change;
    public static final int choose_plan_unlimited;
    public static final int choose_plan_unlimited_target_title = 2131690084;
    public static final int choose_plan_unlimited_with_dot;
    public static final int choose_plan_week = 2131690086;
    public static final int choose_plan_weeks = 2131690087;
    public static final int choose_plan_year;
    public static final int choose_plan_years = 2131690089;
    /**
     * Digits in a name are part of the id name only and take part in the ordering like any other
     * character.
     */
    public static final int city_name_limite_24 = 2131690090;
    public static final int clean_master_app;
    public static final int clean_master_step;
    public static final int clear = 2131690093;
    public static final int clear_all_messages = 2131690094;
    public static final int clear_all_messages_warning;
    public static final int clear_auto_deleted_video_voice = 2131690096;
    public static final int clear_blocked_calls_record_tip;
    public static final int clear_blocked_calls_record_title;
    public static final int clear_call_history = 2131690099;
    public static final int clear_call_history_warning;
    public static final int clear_history_select = 2131690101;
    public static final int clear_photo_messages = 2131690102;
    public static final int clear_photo_messages_warning = 2131690103;
    public static final int clear_temp_files = 2131690104;
    public static final int clear_temp_files_warning_content;
    public static final int clear_temp_files_warning_titile;
    public static final int clear_video_messages;
    public static final int clear_video_messages_warning = 2131690108;
    public static final int clear_voice_messages = 2131690109;
    public static final int clear_voice_messages_warning;
    public static final int click_ad_title = 2131690111;
    public static final int close;
    public static final int cm_batter_doctor_app;
    public static final int cm_battery_doctor_step;
    public static final int collect_apps_info_tip;
    /**
     * From here through common_signin_button_text_long, every declaration has a value and the run
     * has no break. This id is 2131690116, and common_open_on_phone, thirty-three declarations
     * later, is 2131690149. Names with library-style prefixes share one numbering with the app's
     * own names, and their place depends only on the name.
     */
    public static final int com_crashlytics_android_build_id = 2131690116;
    public static final int com_facebook_image_download_unknown_error = 2131690117;
    public static final int com_facebook_internet_permission_error_message = 2131690118;
    public static final int com_facebook_internet_permission_error_title = 2131690119;
    public static final int com_facebook_like_button_liked = 2131690120;
    public static final int com_facebook_like_button_not_liked = 2131690121;
    public static final int com_facebook_loading = 2131690122;
    public static final int com_facebook_loginview_cancel_action = 2131690123;
    public static final int com_facebook_loginview_log_in_button = 2131690124;
    public static final int com_facebook_loginview_log_in_button_long = 2131690125;
    public static final int com_facebook_loginview_log_out_action = 2131690126;
    public static final int com_facebook_loginview_log_out_button = 2131690127;
    public static final int com_facebook_loginview_logged_in_as = 2131690128;
    public static final int com_facebook_loginview_logged_in_using_facebook = 2131690129;
    public static final int com_facebook_send_button_text = 2131690130;
    public static final int com_facebook_share_button_text = 2131690131;
    public static final int com_facebook_tooltip_default = 2131690132;
    public static final int com_mopub_nativeads_sponsored_by = 2131690133;
    public static final int common_google_play_services_enable_button = 2131690134;
    public static final int common_google_play_services_enable_text = 2131690135;
    public static final int common_google_play_services_enable_title = 2131690136;
    public static final int common_google_play_services_install_button = 2131690137;
    public static final int common_google_play_services_install_text = 2131690138;
    public static final int common_google_play_services_install_title = 2131690139;
    public static final int common_google_play_services_notification_channel_name = 2131690140;
    public static final int common_google_play_services_notification_ticker = 2131690141;
    public static final int common_google_play_services_unknown_issue = 2131690142;
    public static final int common_google_play_services_unsupported_text = 2131690143;
    public static final int common_google_play_services_update_button = 2131690144;
    public static final int common_google_play_services_update_text = 2131690145;
    public static final int common_google_play_services_update_title = 2131690146;
    public static final int common_google_play_services_updating_text = 2131690147;
    public static final int common_google_play_services_wear_update_text = 2131690148;
    public static final int common_open_on_phone = 2131690149;
    /**
     * These four renew-notice fields have no values, yet common_signin_button_text after them is
     * 2131690154, five above common_open_on_phone. So they still take up positions in the count.
     */
    public static final int common_private_phone_lowbalance_renew_notify;
    public static final int common_private_phone_lowbalance_renew_notify_link;
    public static final int common_private_phone_will_renew_notify;
    public static final int common_private_phone_will_renew_notify_link;
    public static final int common_signin_button_text = 2131690154;
    public static final int common_signin_button_text_long = 2131690155;
    public static final int compose_elrania_search_hint;
    /**
     * Most conference_call fields have no value. The step is still kept across them: the last id
     * before this block is 2131690155, and conference_call_description, thirty declarations later,
     * is 2131690185.
     */
    public static final int conference_call;
    public static final int conference_call_access_code;
    public static final int conference_call_already_invited;
    public static final int conference_call_attendees;
    public static final int conference_call_calling;
    public static final int conference_call_cancel_error;
    public static final int conference_call_cancel_meeting;
    public static final int conference_call_cancel_meeting_dialog_content;
    public static final int conference_call_cancel_message;
    public static final int conference_call_cancel_secretary;
    public static final int conference_call_conference;
    public static final int conference_call_contact_list;
    public static final int conference_call_contact_list_elrania_id;
    public static final int conference_call_contact_list_elrania_name;
    public static final int conference_call_contact_list_email;
    public static final int conference_call_contact_list_phone;
    public static final int conference_call_cost_credit_message;
    public static final int conference_call_cost_credit_secretary;
    public static final int conference_call_create_error;
    public static final int conference_call_create_message;
    public static final int conference_call_create_secretary;
    public static final int conference_call_creator;
    public static final int conference_call_date;
    public static final int conference_call_day;
    public static final int conference_call_delete;
    public static final int conference_call_delete_error;
    public static final int conference_call_delete_meeting;
    public static final int conference_call_delete_meeting_dialog_content;
    /**
     * Ids inside the conference block check against each other too. This one is 2131690185 and
     * conference_call_history, seven declarations later, is 2131690193.
     */
    public static final int conference_call_description = 2131690185;
    public static final int conference_call_diain_num = 2131690186;
    public static final int conference_call_dtmf_patten;
    public static final int conference_call_dtmf_patten_local;
    public static final int conference_call_edit = 2131690189;
    public static final int conference_call_finish = 2131690190;
    public static final int conference_call_get_detail_error;
    public static final int conference_call_get_list_error;
    public static final int conference_call_history = 2131690193;
    public static final int conference_call_host;
    public static final int conference_call_hour;
    public static final int conference_call_instant_meeting = 2131690196;
    public static final int conference_call_join_conference;
    public static final int conference_call_min;
    public static final int conference_call_modify_attendees_message;
    public static final int conference_call_modify_attendees_secretary;
    public static final int conference_call_modify_date_message;
    public static final int conference_call_modify_date_secretary;
    public static final int conference_call_modify_error;
    public static final int conference_call_modify_message;
    public static final int conference_call_modify_outline_message;
    public static final int conference_call_modify_outline_secretary;
    public static final int conference_call_modify_secretary;
    public static final int conference_call_modify_theme_message;
    public static final int conference_call_modify_theme_secretary;
    public static final int conference_call_month;
    public static final int conference_call_no_history = 2131690211;
    public static final int conference_call_no_schedule = 2131690212;
    public static final int conference_call_not_exist;
    public static final int conference_call_notify = 2131690214;
    public static final int conference_call_on_call;
    public static final int conference_call_people;
    public static final int conference_call_ready_to_begin_message;
    public static final int conference_call_ready_to_begin_secretary;
    public static final int conference_call_remind;
    public static final int conference_call_remind_attendees;
    public static final int conference_call_remind_attendees_dialog_message;
    public static final int conference_call_remind_attendees_dialog_title;
    public static final int conference_call_remind_error;
    public static final int conference_call_remind_success;
    /**
     * Within a group, shorter names come before longer ones that share their start, so
     * conference_call_reminder follows conference_call_remind_success, and
     * conference_call_schedule (2131690227) comes before its _attendees variants (2131690228
     * onward).
     */
    public static final int conference_call_reminder = 2131690225;
    public static final int conference_call_reuse;
    public static final int conference_call_schedule = 2131690227;
    public static final int conference_call_schedule_attendees = 2131690228;
    public static final int conference_call_schedule_attendees_add = 2131690229;
    public static final int conference_call_schedule_attendees_people;
    public static final int conference_call_schedule_date = 2131690231;
    public static final int conference_call_schedule_finish_dialog_content;
    public static final int conference_call_schedule_max_attendees_dialog_content;
    public static final int conference_call_schedule_max_attendees_response;
    public static final int conference_call_schedule_no_attendees_dialog_content;
    public static final int conference_call_schedule_outline_hint = 2131690236;
    public static final int conference_call_schedule_remind = 2131690237;
    public static final int conference_call_schedule_remind_dialog_content;
    public static final int conference_call_schedule_remind_dialog_title;
    public static final int conference_call_schedule_remind_half_hour;
    public static final int conference_call_schedule_remind_one_hour;
    public static final int conference_call_schedule_remind_quarter_hour;
    public static final int conference_call_schedule_theme_hint = 2131690243;
    public static final int conference_call_schedule_wrong_date;
    public static final int conference_call_selected;
    public static final int conference_call_send_sms_failed_message;
    public static final int conference_call_send_sms_failed_secretary;
    public static final int conference_call_set = 2131690248;
    public static final int conference_call_setup_conference = 2131690249;
    public static final int conference_call_share_invite_attendees;
    public static final int conference_call_share_remind_via_sms_or_email;
    public static final int conference_call_start_meeting;
    public static final int conference_call_start_tip1 = 2131690253;
    public static final int conference_call_start_tip2 = 2131690254;
    public static final int conference_call_subject = 2131690255;
    public static final int conference_call_today;
    public static final int conference_call_view_detail;
    public static final int conference_call_year;
    public static final int conference_calls = 2131690259;
    public static final int conference_not_activated;
    public static final int conference_not_activated_title = 2131690261;
    public static final int conference_notify_has_read;
    public static final int conference_notify_state_read;
    public static final int conference_notify_state_unread = 2131690264;
    /**
     * Single-word names such as confirm fall between compound names by plain character order. This
     * field lies between conference_notify_state_unread (2131690264) and connect_invite
     * (2131690266).
     */
    public static final int confirm;
    public static final int connect_invite = 2131690266;
    public static final int connect_to_facebook = 2131690267;
    public static final int contact_add_friend_phonenum_content = 2131690268;
    public static final int contact_add_friend_phonenum_title = 2131690269;
    public static final int contact_elrania_check_network = 2131690270;
    public static final int contact_elrania_connect_to_facebook = 2131690271;
    public static final int contact_elrania_facebook_search;
    public static final int contact_elrania_fail_to_connect = 2131690273;
    public static final int contact_elrania_find_add_elrania_hint = 2131690274;
    public static final int contact_elrania_find_add_elrania_key = 2131690275;
    public static final int contact_elrania_find_add_elrania_notice = 2131690276;
    public static final int contact_elrania_find_add_note = 2131690277;
    public static final int contact_elrania_find_add_notice = 2131690278;
    public static final int contact_elrania_find_add_phone_hint = 2131690279;
    public static final int contact_elrania_find_add_phone_key = 2131690280;
    public static final int contact_elrania_find_add_phone_notice = 2131690281;
    public static final int contact_elrania_find_add_title = 2131690282;
    public static final int contact_elrania_find_invite_notice = 2131690283;
    public static final int contact_elrania_no_user_gv = 2131690284;
    public static final int contact_elrania_no_user_tip;
    public static final int contact_elrania_no_user_tip_add_user = 2131690286;
    public static final int contact_elrania_no_user_tip_pad;
    public static final int contact_elrania_no_user_tip_phone;
    public static final int contact_elrania_no_user_tip_private_phone;
    public static final int contact_elrania_search;
    public static final int contact_elrania_search_hint = 2131690291;
    public static final int contact_elrania_search_invite_text = 2131690292;
    public static final int contact_elrania_search_matched = 2131690293;
    public static final int contact_elrania_search_no_match = 2131690294;
    public static final int contact_elrania_set_photo = 2131690295;
    public static final int contact_elrania_set_profile = 2131690296;
    public static final int contact_find_by_eamil = 2131690297;
    public static final int contact_find_email_result_warning_content = 2131690298;
    public static final int contact_find_email_result_warning_title = 2131690299;
    public static final int contact_find_email_warning_content;
    public static final int contact_find_email_warning_tile;
    public static final int contact_info_call_pop_window_head_text = 2131690302;
    public static final int contact_info_create;
    public static final int contact_info_credit = 2131690304;
    public static final int contact_info_invite_eamil;
    public static final int contact_info_notice = 2131690306;
    public static final int contact_info_send_emial_invatation;
    public static final int contact_info_send_invatation;
    /**
     * The numbered contact_no_elrania_tip ids run 2131690309 to 2131690311. Every field after
     * them, down to the last, is declared without a value, so none of them can be used where Java
     * requires a constant.
     */
    public static final int contact_no_elrania_tip1 = 2131690309;
    public static final int contact_no_elrania_tip2 = 2131690310;
    public static final int contact_no_elrania_tip3 = 2131690311;
    public static final int contact_saved;
    public static final int contact_selected_tip;
    public static final int contact_us;
    public static final int contacts;
    public static final int contacts_add_notes;
    public static final int contacts_delete_contact;
    public static final int contacts_edit_title;
}
