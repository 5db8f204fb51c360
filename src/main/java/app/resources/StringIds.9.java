package app.resources;

/**
 * Holds one int id per named string, as static finals on a final class that is never instantiated
 * for its values. Each field is identified by its exact name, so names must stay unique across
 * both groups below. Names are matched exactly as spelled and case-sensitively, including the
 * mixed-case ones.
 */
public final class StringIds {
    /**
     * In this first group every value is a constant expression. Java therefore inlines each value
     * into any class that reads it when that class is compiled. If a number here changes, every
     * class using it must be recompiled, or it keeps the old number. Values rise strictly from top
     * to bottom, so no two names here share an id. That uniqueness also lets these fields serve
     * together as switch case labels; two equal values would make such a switch fail to compile.
     */
    public static final int talk = 2131692883;
    public static final int talk_accept = 2131692884;
    public static final int talk_add_user = 2131692885;
    public static final int talk_background_mode = 2131692886;
    public static final int talk_background_night_mode = 2131692887;
    /**
     * The ids in this group are not contiguous. talk_background_night_mode is 2131692887 and the
     * next id is 2131692892, a gap of 5. Adding an offset to one id to reach a neighbour is not
     * backed here. For example, talk_background_night_mode + 1 gives 2131692888, and no field
     * holds that value.
     */
    public static final int talk_bg_mode_pop_set = 2131692892;
    public static final int talk_chat_back_to_talk = 2131692895;
    public static final int talk_group_dialog_content = 2131692899;
    public static final int talk_history_empty = 2131692905;
    public static final int talk_ignore = 2131692906;
    public static final int talk_menu_kick_out = 2131692916;
    public static final int talk_menu_send_beep = 2131692917;
    public static final int talk_menu_send_message = 2131692918;
    public static final int talk_night_scheduled_time = 2131692920;
    public static final int talk_night_time_pick = 2131692921;
    public static final int talk_pre_session = 2131692923;
    public static final int talk_pre_session_empty = 2131692924;
    public static final int talk_ringtones = 2131692928;
    public static final int talk_selete_members = 2131692929;
    public static final int talk_setting = 2131692930;
    public static final int talk_start_new = 2131692931;
    public static final int talk_wait_user_join = 2131692944;
    public static final int telos_account_balance = 2131692945;
    public static final int telos_call_choose_caller = 2131692952;
    public static final int telos_international_rates = 2131692968;
    public static final int telos_pay_credit_card_center = 2131692971;
    public static final int telos_pay_credit_card_lowercase = 2131692972;
    public static final int telos_private_phone_expire_tip = 2131693003;
    public static final int telos_purchase_inter_plan_fail = 2131693006;
    public static final int telos_purchase_inter_plan_success = 2131693007;
    /**
     * telos_remove_ads in the second group is a separate field from this one. The two names differ
     * by one letter, and callers may reference either. Treat them as distinct entries, not
     * aliases, when renaming or removing.
     */
    public static final int telos_remove_adds = 2131693008;
    public static final int telos_subscribe = 2131693012;
    public static final int telos_subscribe_free_trial_price = 2131693018;
    public static final int temp_files_descript = 2131693019;
    /**
     * The order here follows character codes, so uppercase sorts before lowercase.
     * text_View_NO_Match_City (2131693020) and text_View_Please_More (2131693022) come before
     * text_default (2131693023) because 'V' precedes 'd'. A new name with different casing would
     * take a different position in this order.
     */
    public static final int text_View_NO_Match_City = 2131693020;
    public static final int text_View_NO_Match_Code = 2131693021;
    public static final int text_View_Please_More = 2131693022;
    public static final int text_default = 2131693023;
    public static final int tip_choose = 2131693030;
    public static final int title_activity_main = 2131693033;
    public static final int title_bottom_contacts = 2131693035;
    public static final int title_bottom_find = 2131693036;
    public static final int title_bottom_history = 2131693037;
    public static final int title_bottom_messages = 2131693039;
    public static final int title_bottom_more = 2131693040;
    public static final int title_top_keypad_all_contacts = 2131693042;
    public static final int title_top_keypad_country = 2131693043;
    public static final int to = 2131693045;
    public static final int to_get_Elrania = 2131693046;
    public static final int to_get_TalkU = 2131693047;
    public static final int toast_click_or_install_reward = 2131693048;
    public static final int toast_click_reward = 2131693049;
    public static final int toll_free_number_unable_text_tip = 2131693050;
    public static final int transfer_gv_bind_gmail_hint = 2131693056;
    public static final int transfer_gv_bind_guide_text = 2131693061;
    public static final int transfer_gv_bind_number_hint = 2131693067;
    /**
     * transfer_gv_conditions_content_2 through _5 happen to be consecutive, 2131693071 to
     * 2131693074. transfer_gv_conditions_content_1, however, sits in the second group with no
     * literal value. Indexing from _1 by arithmetic, or from _2 past _5, is not supported by the
     * values shown.
     */
    public static final int transfer_gv_conditions_content_2 = 2131693071;
    public static final int transfer_gv_conditions_content_3 = 2131693072;
    public static final int transfer_gv_conditions_content_4 = 2131693073;
    public static final int transfer_gv_conditions_content_5 = 2131693074;
    public static final int transfer_gv_conditions_msg = 2131693075;
    public static final int transfer_gv_conditions_text = 2131693076;
    public static final int transfer_gv_conditions_title = 2131693077;
    public static final int transfer_gv_confirm_confirm = 2131693082;
    public static final int transfer_gv_confirm_note_label = 2131693085;
    public static final int transfer_gv_confirm_text = 2131693086;
    public static final int transfer_gv_confirm_title = 2131693087;
    public static final int transfer_gv_info_address = 2131693090;
    public static final int transfer_gv_info_city = 2131693091;
    public static final int transfer_gv_info_first_name = 2131693092;
    public static final int transfer_gv_info_last_name = 2131693093;
    public static final int transfer_gv_info_name = 2131693096;
    public static final int transfer_gv_info_note = 2131693097;
    public static final int transfer_gv_info_state = 2131693098;
    public static final int transfer_gv_info_street_name = 2131693099;
    public static final int transfer_gv_info_street_number = 2131693100;
    public static final int transfer_gv_info_text = 2131693101;
    public static final int transfer_gv_info_title = 2131693102;
    public static final int transfer_gv_info_zip_code = 2131693103;
    public static final int transfer_gv_select_state_title = 2131693104;
    public static final int transfer_gv_unlock_guide = 2131693105;
    public static final int transfer_gv_unlock_have_unlock = 2131693106;
    public static final int transfer_gv_unlock_note = 2131693108;
    public static final int transfer_gv_unlock_text = 2131693109;
    public static final int transfer_gv_unlock_title = 2131693110;
    public static final int unbind_american_get_try_number_verify_email_text = 2131693119;
    public static final int unbind_american_get_try_number_verify_email_title = 2131693120;
    public static final int unbind_american_get_try_number_verify_phone_text = 2131693121;
    public static final int unbind_american_get_try_number_verify_phone_title = 2131693122;
    public static final int unbind_send_first_sms_notify = 2131693131;
    public static final int unblock = 2131693134;
    public static final int unblock_users = 2131693137;
    public static final int unblock_users_no_result = 2131693138;
    public static final int united_kingdom_abb = 2131693140;
    public static final int unknown_info_btn_add_to_list = 2131693143;
    public static final int unreachable_number = 2131693146;
    public static final int unread = 2131693147;
    public static final int unverified_number_content = 2131693152;
    public static final int update = 2131693155;
    public static final int update_version_name = 2131693162;
    public static final int upgrade_not_complete = 2131693163;
    public static final int us_user_apply_first_but_no_credits = 2131693169;
    public static final int verify_phone_number_text1 = 2131693179;
    public static final int verify_phone_number_title = 2131693180;
    public static final int voice_activation = 2131693184;
    public static final int voice_active_wait = 2131693185;
    public static final int vpn_close_dlg_continue = 2131693187;
    public static final int vpn_close_dlg_disable = 2131693188;
    public static final int vpn_download = 2131693190;
    public static final int vpn_earn_credits = 2131693191;
    public static final int vpn_earn_credits_continue = 2131693192;
    public static final int vpn_earn_credits_more_info = 2131693193;
    public static final int vpn_earn_credits_text = 2131693194;
    public static final int vpn_earn_more_credits = 2131693195;
    public static final int vpn_open_app = 2131693200;
    public static final int vpn_tip_first_step1 = 2131693202;
    public static final int vpn_tip_first_title = 2131693204;
    public static final int vpn_tip_second_title = 2131693205;
    public static final int vpn_tip_third = 2131693206;
    public static final int vpn_tip_third_title = 2131693207;
    public static final int warning_airplane_text = 2131693215;
    public static final int warning_network_broken = 2131693216;
    public static final int warning_no_network = 2131693217;
    public static final int warning_setting = 2131693218;
    public static final int watermark_label_prefix = 2131693219;
    public static final int week_y = 2131693220;
    public static final int welcome_access_code = 2131693222;
    public static final int welcome_access_code_btn_resend = 2131693223;
    public static final int welcome_access_code_question_text1 = 2131693224;
    public static final int welcome_access_code_question_text2 = 2131693225;
    public static final int welcome_access_code_skip_code_btn = 2131693226;
    public static final int welcome_access_code_skip_code_text = 2131693227;
    public static final int welcome_bind_email = 2131693229;
    public static final int welcome_bind_email_email = 2131693230;
    public static final int welcome_bind_email_name = 2131693231;
    public static final int welcome_bind_email_name_tip = 2131693232;
    public static final int welcome_bind_phone = 2131693234;
    /**
     * Position follows the spelling of the name, not the step a name describes. Here
     * welcome_first_tip_four is 2131693245 and welcome_first_tip_one is 2131693246. Code that
     * shows tips in order must list the fields explicitly rather than sort or step by id.
     */
    public static final int welcome_first_tip_four = 2131693245;
    public static final int welcome_first_tip_one = 2131693246;
    public static final int welcome_first_tip_three = 2131693247;
    public static final int welcome_first_tip_two = 2131693248;
    public static final int welcome_first_top_text = 2131693249;
    /**
     * The same holds for the introduction pages. The "five" entries (from 2131693250) come before
     * "four" (2131693254), "ont" (2131693257), "three" (2131693259) and "two" (2131693270). Page
     * order cannot be derived from these numbers.
     */
    public static final int welcome_introduction_page_five_start = 2131693250;
    public static final int welcome_introduction_page_five_text_light = 2131693252;
    public static final int welcome_introduction_page_five_title = 2131693253;
    public static final int welcome_introduction_page_four_text = 2131693254;
    public static final int welcome_introduction_page_four_title = 2131693255;
    /**
     * "ont" is used as spelled in both this group and the second. References must use the same
     * spelling, or they resolve to no field.
     */
    public static final int welcome_introduction_page_ont_text_light = 2131693257;
    public static final int welcome_introduction_page_ont_title = 2131693258;
    public static final int welcome_introduction_page_three_text_tip1 = 2131693259;
    public static final int welcome_introduction_page_three_text_tip2 = 2131693260;
    public static final int welcome_introduction_page_three_text_tip3 = 2131693261;
    public static final int welcome_introduction_page_three_tip1 = 2131693262;
    public static final int welcome_introduction_page_three_tip2 = 2131693263;
    public static final int welcome_introduction_page_three_tip3 = 2131693264;
    public static final int welcome_introduction_page_three_title = 2131693265;
    public static final int welcome_introduction_page_two_title = 2131693270;
    public static final int welcome_myname_content = 2131693273;
    public static final int welcome_myname_title = 2131693274;
    public static final int welcome_no_access_code_facebook_text = 2131693275;
    public static final int welcome_no_email_text = 2131693278;
    public static final int welcome_talku_content = 2131693284;
    public static final int welcome_talku_title = 2131693285;
    public static final int welcome_verify_email_activate_now_hint = 2131693286;
    public static final int welcome_verify_email_check_mailbox = 2131693287;
    public static final int welcome_verify_email_send_email_to = 2131693288;
    public static final int welcome_verify_email_send_verification_email_hint = 2131693289;
    public static final int welcome_verify_email_title = 2131693290;
    public static final int why = 2131693293;
    public static final int why_back_content = 2131693294;
    public static final int word_to_inrecords = 2131693297;
    public static final int wrong_edit_num = 2131693299;
    public static final int year = 2131693305;
    /**
     * The fields from here on have no initializer on their declaration. They are not compile-time
     * constants: readers fetch the value at run time instead of inlining it, and they cannot be
     * used as switch case labels. Moving a field between this group and the first changes that
     * behaviour for every class that reads it.
     */
    public static final int suspended_number_no_american_dialog;
    public static final int sweden;
    public static final int take_it_back;
    public static final int talk_beep;
    public static final int talk_beep_notification;
    public static final int talk_bg_mode_off;
    public static final int talk_bg_mode_on;
    public static final int talk_cannot_join_group_talk;
    public static final int talk_chat;
    public static final int talk_exit;
    public static final int talk_exit_dialog;
    public static final int talk_exit_dialog_title;
    public static final int talk_group_dialog_title;
    public static final int talk_group_name_error;
    public static final int talk_group_send_invitation;
    public static final int talk_group_send_invitation_content;
    public static final int talk_group_walkie_talkie;
    public static final int talk_invitaion_notification;
    public static final int talk_invitation_group;
    public static final int talk_invite_msg;
    public static final int talk_join_failed;
    public static final int talk_join_group_dialog;
    public static final int talk_kicked_out;
    public static final int talk_kickout_other_device;
    public static final int talk_left;
    public static final int talk_listen_invitation_tip;
    public static final int talk_menu_setting;
    public static final int talk_no_one_in_talk;
    public static final int talk_ringtone_beep;
    public static final int talk_ringtone_invitation;
    public static final int talk_ringtone_voice_received;
    public static final int talk_state_ignore;
    public static final int talk_state_joined;
    public static final int talk_state_kickedout;
    public static final int talk_state_left;
    public static final int talk_talk_btn_long_press_tip;
    public static final int talk_talking_notification;
    public static final int talk_toast_ear_mode_off;
    public static final int talk_toast_ear_mode_on;
    public static final int talk_unread_replay;
    public static final int talk_user_leave;
    public static final int talk_user_recording;
    public static final int talk_user_unsupport;
    public static final int telos_account_move_have_binded_dialog_tip;
    public static final int telos_account_move_have_registered_dialog_tip;
    public static final int telos_account_move_have_registered_email_account;
    public static final int telos_account_move_have_registered_facebook_name;
    public static final int telos_account_move_have_registered_phone_number;
    public static final int telos_add_new_number;
    public static final int telos_change_number_fail;
    public static final int telos_change_number_success;
    public static final int telos_connecting_to_telos;
    public static final int telos_connecting_to_telos_failed;
    public static final int telos_connection_fee;
    public static final int telos_connection_fee_select_caller;
    public static final int telos_connection_fee_three;
    public static final int telos_connection_fee_two;
    public static final int telos_credit_hint;
    public static final int telos_earn_free_credits;
    public static final int telos_get_credits;
    public static final int telos_inter_plan_exceed;
    public static final int telos_inter_plan_expire;
    public static final int telos_inter_plan_purchase_success;
    public static final int telos_international_calling_plans;
    public static final int telos_notice;
    public static final int telos_pay_credit_card;
    public static final int telos_pay_google_play;
    public static final int telos_payment_platform;
    public static final int telos_phone_expire_lock_fail;
    public static final int telos_plan_change_to_pay_as_you_go;
    public static final int telos_plan_change_to_plan;
    public static final int telos_plan_credits_m;
    public static final int telos_plan_fee;
    public static final int telos_plan_minute;
    public static final int telos_plan_minutes;
    public static final int telos_plan_minutes_exceed;
    public static final int telos_plan_name_100_texts_100_minutes;
    public static final int telos_plan_name_200_texts_200_minutes;
    public static final int telos_plan_name_20_texts;
    public static final int telos_plan_name_50_texts;
    public static final int telos_plan_name_50_texts_50_minutes;
    public static final int telos_plan_name_us_unlimited_plan;
    public static final int telos_plan_purchase_fail_coupon;
    public static final int telos_plan_purchase_success;
    public static final int telos_plan_remaining_minutes;
    public static final int telos_plan_renew_fail;
    public static final int telos_plan_renew_fail_expire;
    public static final int telos_plan_renew_fail_toll_free;
    public static final int telos_plan_renew_success;
    public static final int telos_plan_span_order_now;
    public static final int telos_plan_span_pick_now;
    public static final int telos_plan_span_renew_now;
    public static final int telos_plan_texts_exceed;
    public static final int telos_plan_unlimited;
    public static final int telos_plan_will_expire;
    public static final int telos_private_phone_buy_hint_text;
    public static final int telos_private_phone_toll_free_choose_new;
    public static final int telos_purchase_credits;
    public static final int telos_remove_ads;
    public static final int telos_restcall_fail;
    public static final int telos_restcall_timeout;
    public static final int telos_subscribe_after_trial;
    public static final int telos_subscribe_free_trial_3_day;
    public static final int telos_subscribe_free_trial_desc_notice;
    public static final int telos_subscribe_free_trial_desc_one_month;
    public static final int telos_subscribe_free_trial_plan_unlimited;
    public static final int time_minute;
    public static final int time_second;
    public static final int time_yesterday;
    public static final int tip;
    public static final int tip_and_tricks;
    public static final int tip_cancel;
    public static final int tip_sure;
    public static final int tips;
    public static final int title_bottom_activecall;
    public static final int title_bottom_keypad;
    public static final int title_top_Info;
    public static final int title_top_messages;
    public static final int tollfree_premium_number_expiring;
    public static final int top_up_account;
    public static final int topbar_menu_help;
    public static final int topbar_title_earn_free_credits;
    public static final int topbar_title_purchase_credits;
    /**
     * transfer_gv_bind_guide_prefix, _suffix, _and, _calling and _texting are separate entries.
     * Any text built from them depends on the caller joining them in its own order; nothing in
     * this class ties them together.
     */
    public static final int transfer_gv_bind_guide_and;
    public static final int transfer_gv_bind_guide_calling;
    public static final int transfer_gv_bind_guide_prefix;
    public static final int transfer_gv_bind_guide_suffix;
    public static final int transfer_gv_bind_guide_texting;
    public static final int transfer_gv_bind_note_fee;
    public static final int transfer_gv_bind_note_fee_link;
    public static final int transfer_gv_bind_note_free;
    public static final int transfer_gv_bind_note_free_link;
    public static final int transfer_gv_bind_title;
    public static final int transfer_gv_conditions_content_1;
    public static final int transfer_gv_conditions_content_1_mark;
    public static final int transfer_gv_confirm_check_conditions;
    public static final int transfer_gv_confirm_check_rates;
    public static final int transfer_gv_confirm_check_rates_msg;
    public static final int transfer_gv_confirm_check_rates_title;
    public static final int transfer_gv_confirm_note_1;
    public static final int transfer_gv_confirm_note_2;
    public static final int transfer_gv_eligibility_msg;
    public static final int transfer_gv_eligibility_title;
    public static final int transfer_gv_info_legal_title;
    public static final int transfer_gv_info_legal_zip_code;
    public static final int transfer_gv_unlock_instruction;
    public static final int transfer_gv_valid_dialog_title;
    public static final int transfer_gv_valid_gmail;
    public static final int transfer_gv_valid_number;
    public static final int tril_number_expiring_last_7_tip;
    public static final int tril_number_expiring_last_7_tip_link;
    public static final int tril_number_expiring_low_balance;
    public static final int tril_number_extended_to_reward_number;
    public static final int unbind_alread_send_30_sms_dialog_text;
    public static final int unbind_american_verify_email_text;
    public static final int unbind_american_verify_phone_text;
    public static final int unbind_buy_privatenum_sucess_secretary;
    public static final int unbind_buy_privatenum_sucess_secretary_after24hour;
    public static final int unbind_buy_privatenum_sucess_secretary_after24hour_link;
    public static final int unbind_has_privatenum_make_phonecall_warning;
    public static final int unbind_private_num_tips;
    public static final int unbind_private_num_tips_after24hour;
    public static final int unbind_send_first_sms_tips;
    public static final int unbind_send_sms_after24hour_warning;
    public static final int unblock_contact;
    public static final int unblock_number;
    public static final int united_kingdom;
    public static final int unknow_contact;
    public static final int unknown;
    public static final int unknown_phone_number;
    public static final int unlimited_texts_plan_info;
    public static final int unread_message_reminder;
    public static final int unsupported_private_phone_tip;
    public static final int unsupported_private_phone_update_tip;
    public static final int unverified_number;
    public static final int unverified_number_content_dialog;
    public static final int unverified_number_content_pgs;
    public static final int update_dialog_btn_download;
    public static final int update_dialog_text;
    public static final int update_dialog_text_app;
    public static final int update_dialog_title;
    public static final int update_group_notice;
    public static final int update_profile;
    public static final int upload_group_hdimage_fail;
    public static final int upload_group_hdimage_succ;
    public static final int upload_profile_hdimage_fail;
    public static final int upload_profile_hdimage_succ;
    public static final int uploading_hdimage;
    public static final int usa;
    public static final int use_another_number;
    public static final int user_blocked_call_detail;
    public static final int user_blocked_call_once_more_detail;
    public static final int user_blocked_call_title;
    public static final int users;
    public static final int verify_email;
    public static final int verify_phone;
    public static final int verifyemaildialogtext;
    public static final int verifyemaildialogtitle;
    public static final int video_cached_tip;
    public static final int vpn_close_dlg_content;
    public static final int vpn_dlg_title;
    public static final int vpn_has_connected;
    public static final int vpn_has_installed;
    public static final int vpn_has_not_connected;
    public static final int vpn_has_not_installd;
    public static final int vpn_start;
    public static final int vpn_tip_first_step2;
    public static final int wait;
    public static final int wait_call_time;
    public static final int wait_while_we_are_prepare;
    public static final int walkie_talkie;
    public static final int walkie_talkie_fail_to_start_talk;
    public static final int warning;
    /**
     * welcom_bind_phone_great_3 keeps its spelling as declared. It is listed among the "welcome"
     * names only by sort order and shares no value or behaviour with them.
     */
    public static final int welcom_bind_phone_great_3;
    public static final int welcome_access_code_to_activation;
    public static final int welcome_bind_email_text;
    public static final int welcome_bind_phone_text;
    public static final int welcome_bind_phone_text1;
    public static final int welcome_bind_phone_to_access;
    public static final int welcome_first_by;
    public static final int welcome_first_by_add;
    public static final int welcome_first_by_privacy;
    public static final int welcome_first_by_terms;
    public static final int welcome_first_policy;
    public static final int welcome_first_service;
    public static final int welcome_introduction_page_five_text;
    public static final int welcome_introduction_page_ont_text;
    public static final int welcome_introduction_page_two_text;
    public static final int welcome_introduction_page_two_text_bottom;
    public static final int welcome_introduction_page_two_text_bottom_light;
    public static final int welcome_introduction_page_two_text_light;
    public static final int welcome_login_facebook_tip_dialog_content;
    public static final int welcome_login_facebook_tip_dialog_title;
    public static final int welcome_no_access_code_text;
    public static final int welcome_no_access_code_title;
    public static final int welcome_send_email_call_access_code_subject;
    public static final int welcome_send_email_call_access_code_text;
    public static final int welcome_send_email_sms_access_code_subject;
    public static final int welcome_send_email_sms_access_code_text;
    public static final int welcome_send_email_text;
    public static final int what_is_credit;
    public static final int which_number_to_see;
    public static final int why_back_title;
    public static final int wrong;
    public static final int wx_errcode_cancel;
    public static final int wx_errcode_deny;
    public static final int wx_errcode_success;
    public static final int wx_errcode_unknown;
    public static final int wx_timeline_notsupport;
    public static final int year_y;
    public static final int yes;
    public static final int you;
    public static final int you_joined_group;
    public static final int you_left_group;
    public static final int zip_code;
}
