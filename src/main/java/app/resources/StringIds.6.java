package app.resources;

/**
 * Holds one int per named string, sorted by field name. Fields with an initializer are
 * compile-time constants, so javac copies their values into every class that reads them. Changing
 * a value here only affects callers that are recompiled along with this file. Other code binds to
 * these exact field names, spelling included. Renaming or removing a field breaks every reference
 * to it.
 */
public final class StringIds {

    /**
     * A field with no initializer here is not a constant variable in the Java sense. Its value is
     * read at run time rather than inlined, and it cannot be used as a switch case label. Only the
     * initialized fields can serve as case labels.
     */
    public static final int more_change_facebook_account_unlink;
    /**
     * Initialized values rise with declaration order, mostly by one per field. For example,
     * more_change_phone_number is 2131691622 and more_clear_call_history is 2131691623. Every
     * value must stay unique. Two names sharing a number would make any lookup by value ambiguous,
     * and Java rejects duplicate case labels in one switch.
     */
    public static final int more_change_phone_number = 2131691622;
    public static final int more_clear_call_history = 2131691623;
    public static final int more_clear_history = 2131691624;
    public static final int more_clear_history_title = 2131691625;
    public static final int more_clear_history_while_calling;
    public static final int more_deactivate;
    /**
     * This value skips two numbers from more_clear_history_title (2131691625 to 2131691628). That
     * matches the two fields declared between them, so the one-per-field step still holds across
     * fields without an initializer.
     */
    public static final int more_deactivate_device = 2131691628;
    public static final int more_facebook_invite = 2131691629;
    public static final int more_facebook_invite_title;
    public static final int more_feedback = 2131691631;
    public static final int more_feedback_describe = 2131691632;
    public static final int more_feedback_email_title = 2131691633;
    public static final int more_feedback_missing_credits_activity_text;
    public static final int more_feedback_missing_credits_china_note = 2131691635;
    public static final int more_feedback_missing_credits_china_text1 = 2131691636;
    public static final int more_feedback_missing_credits_china_text2 = 2131691637;
    public static final int more_feedback_missing_credits_china_text3 = 2131691638;
    public static final int more_feedback_missing_credits_choose_bottom_help;
    public static final int more_feedback_missing_credits_choose_one;
    public static final int more_feedback_missing_credits_choose_tip = 2131691641;
    public static final int more_feedback_missing_credits_choose_two = 2131691642;
    public static final int more_feedback_missing_credits_invite_text1 = 2131691643;
    public static final int more_feedback_missing_credits_invite_text2 = 2131691644;
    public static final int more_feedback_missing_credits_invite_text3 = 2131691645;
    public static final int more_feedback_missing_credits_invite_title = 2131691646;
    public static final int more_feedback_missing_credits_title;
    public static final int more_feedback_select_type_tip_content;
    public static final int more_feedback_select_type_tip_thanks;
    public static final int more_feedback_send_log = 2131691650;
    public static final int more_feedback_title = 2131691651;
    public static final int more_feedback_type;
    public static final int more_feedback_type_select;
    public static final int more_feedback_type_select_miss_credits;
    public static final int more_get_credits;
    /**
     * This value is two above more_get_credits_purchase's neighbour block start. More precisely,
     * it is 2131691656, which is 10 above more_feedback_title (2131691651). Four fields sit
     * between them, so the step holds here.
     */
    public static final int more_get_credits_account = 2131691656;
    public static final int more_get_credits_banner_earn;
    public static final int more_get_credits_credits = 2131691658;
    public static final int more_get_credits_credits_up;
    public static final int more_get_credits_dialog_fot_call_out_text1;
    public static final int more_get_credits_dialog_fot_call_out_text2;
    public static final int more_get_credits_dialog_fot_call_out_text3 = 2131691662;
    public static final int more_get_credits_download_and_start = 2131691663;
    public static final int more_get_credits_earn = 2131691664;
    public static final int more_get_credits_earn_all;
    public static final int more_get_credits_earn_left = 2131691666;
    public static final int more_get_credits_earn_right = 2131691667;
    public static final int more_get_credits_error_invalid;
    public static final int more_get_credits_error_not_connect;
    public static final int more_get_credits_error_tip_btn = 2131691670;
    public static final int more_get_credits_error_tip_text = 2131691671;
    public static final int more_get_credits_error_tip_title = 2131691672;
    public static final int more_get_credits_no_offer = 2131691673;
    public static final int more_get_credits_offer;
    public static final int more_get_credits_offer_cn;
    public static final int more_get_credits_purchase = 2131691676;
    public static final int more_get_credits_purchase_bonus = 2131691677;
    public static final int more_get_credits_purchase_free = 2131691678;
    public static final int more_get_credits_purchase_loading = 2131691679;
    public static final int more_get_credits_purchase_preparing = 2131691680;
    public static final int more_get_credits_purchase_special;
    public static final int more_get_credits_purchase_special_for_one_day;
    public static final int more_get_credits_sponsorpay_dialog_btn;
    public static final int more_get_credits_sponsorpay_dialog_text;
    public static final int more_get_credits_sponsorpay_dialog_title;
    public static final int more_get_credits_sponsorpay_dialog_webview = 2131691686;
    public static final int more_get_credits_sponsorpay_earn_dialog_btn_text;
    public static final int more_get_credits_sponsorpay_earn_dialog_text = 2131691688;
    public static final int more_get_credits_sponsorpay_title = 2131691689;
    public static final int more_get_credits_tip = 2131691690;
    public static final int more_get_credits_tip_note;
    public static final int more_get_credits_tip_text;
    public static final int more_get_credits_video;
    public static final int more_get_credits_video_3g;
    public static final int more_get_credits_video_cn;
    public static final int more_get_elrania_phone_num;
    public static final int more_gift = 2131691697;
    public static final int more_gift_chat_message_push;
    public static final int more_gift_chat_message_receiver;
    public static final int more_gift_chat_message_send;
    public static final int more_gift_chat_message_send_link;
    public static final int more_gift_choose = 2131691702;
    public static final int more_gift_dialog_error;
    public static final int more_gift_dialog_error_delete;
    public static final int more_gift_dialog_error_one_time;
    public static final int more_gift_dialog_error_three_friends;
    public static final int more_gift_dialog_error_user;
    public static final int more_gift_dialog_no_paid;
    public static final int more_gift_dialog_no_paid_content;
    public static final int more_gift_dialog_ok_receiver_text;
    public static final int more_gift_dialog_ok_receiver_title;
    public static final int more_gift_dialog_ok_text;
    public static final int more_gift_dialog_ok_title;
    public static final int more_gift_dialog_timeout_text;
    public static final int more_gift_dialog_transfer_text;
    public static final int more_gift_dialog_transfer_title;
    public static final int more_gift_send = 2131691717;
    public static final int more_gift_tip_allow;
    /**
     * 2131691719 is two above more_gift_send (2131691717), with one field between them. A new
     * field inserted in this range would need the numbers after it shifted to keep the sequence.
     */
    public static final int more_gift_title = 2131691719;
    public static final int more_gift_to = 2131691720;
    public static final int more_help_about_help = 2131691721;
    public static final int more_help_about_learn = 2131691722;
    public static final int more_help_about_learn2 = 2131691723;
    public static final int more_help_about_privacy;
    public static final int more_help_and_about = 2131691725;
    public static final int more_invite;
    public static final int more_invite_button;
    public static final int more_invite_creidt_success_info;
    public static final int more_invite_creidt_success_title;
    public static final int more_invite_email = 2131691730;
    public static final int more_invite_facebook = 2131691731;
    public static final int more_invite_sms = 2131691732;
    public static final int more_invite_sms_cannot_send;
    public static final int more_invite_title = 2131691734;
    public static final int more_invite_tweet = 2131691735;
    public static final int more_invite_weibo = 2131691736;
    public static final int more_language = 2131691737;
    public static final int more_link_email_address;
    public static final int more_link_facebook_account;
    public static final int more_link_facebook_account_title;
    public static final int more_link_facebook_already_link_another_account;
    public static final int more_link_facebook_cannot_unlink_account;
    public static final int more_link_facebook_logging_out;
    public static final int more_link_facebook_prompt = 2131691744;
    public static final int more_link_facebook_unlink_comfirm_text;
    public static final int more_link_your_phone_number;
    public static final int more_my_account = 2131691747;
    public static final int more_my_account_facebook_account = 2131691748;
    public static final int more_my_account_myprofile = 2131691749;
    public static final int more_my_accout_set_my_profile = 2131691750;
    public static final int more_my_device = 2131691751;
    public static final int more_myaccount_mydevice_info;
    public static final int more_myaccount_mydevice_info_one = 2131691753;
    public static final int more_myaccount_mydevice_info_two = 2131691754;
    public static final int more_myaccount_mydevice_item;
    public static final int more_myaccount_mydevice_item_name;
    public static final int more_myaccount_mydevice_title = 2131691757;
    public static final int more_myprofile_bing_email_content = 2131691758;
    public static final int more_myprofile_bing_email_link_hint = 2131691759;
    public static final int more_myprofile_bing_email_name = 2131691760;
    public static final int more_myprofile_bing_email_title = 2131691761;
    public static final int more_myprofile_input_email_content = 2131691762;
    public static final int more_myprofile_input_email_dialog_content;
    public static final int more_myprofile_input_email_dialog_title;
    public static final int more_myprofile_input_email_name = 2131691765;
    public static final int more_myprofile_input_email_title = 2131691766;
    public static final int more_myprofile_unverified = 2131691767;
    public static final int more_notification = 2131691768;
    public static final int more_notification_custom_music;
    public static final int more_notification_custom_ringtone = 2131691770;
    public static final int more_notification_group_alert_inapp = 2131691771;
    public static final int more_notification_group_alert_notfication = 2131691772;
    public static final int more_notification_group_alert_sound = 2131691773;
    public static final int more_notification_group_alert_title;
    public static final int more_notification_no_custom_ringtone = 2131691775;
    public static final int more_notification_one_alert_inapp = 2131691776;
    public static final int more_notification_one_alert_notfication = 2131691777;
    public static final int more_notification_one_alert_sound = 2131691778;
    public static final int more_notification_one_alert_title;
    public static final int more_notification_phone_call_incoming_ringtone = 2131691780;
    public static final int more_notification_phone_call_title = 2131691781;
    public static final int more_notification_ringtone;
    public static final int more_notification_ringtone_accepted;
    public static final int more_notification_ringtone_alarm;
    public static final int more_notification_ringtone_alert;
    public static final int more_notification_ringtone_ambiguous;
    public static final int more_notification_ringtone_back = 2131691787;
    public static final int more_notification_ringtone_beep;
    public static final int more_notification_ringtone_busy;
    public static final int more_notification_ringtone_calypso;
    public static final int more_notification_ringtone_digital;
    public static final int more_notification_ringtone_ding;
    public static final int more_notification_ringtone_elrania;
    public static final int more_notification_ringtone_doorbell;
    public static final int more_notification_ringtone_doorbell2;
    public static final int more_notification_ringtone_error;
    public static final int more_notification_ringtone_glass;
    public static final int more_notification_ringtone_horn;
    public static final int more_notification_ringtone_invite_sound;
    public static final int more_notification_ringtone_light_ding;
    public static final int more_notification_ringtone_light_horn;
    public static final int more_notification_ringtone_light_ringing;
    public static final int more_notification_ringtone_message_received;
    public static final int more_notification_ringtone_metal_rap;
    public static final int more_notification_ringtone_shake;
    public static final int more_notification_ringtone_start_recording;
    public static final int more_notification_ringtone_stop_recording;
    public static final int more_notification_ringtone_stop_recording2;
    public static final int more_notification_ringtone_strum;
    public static final int more_notification_ringtone_talk_arrived;
    public static final int more_notification_ringtone_telegraph;
    public static final int more_notification_ringtone_title_one_group = 2131691812;
    public static final int more_notification_ringtone_title_ringtone;
    public static final int more_notification_ringtone_tri_tone;
    public static final int more_notification_ringtone_tweet;
    public static final int more_notification_ringtone_water_drop;
    public static final int more_notification_settings = 2131691817;
    public static final int more_notification_system_ringtone = 2131691818;
    public static final int more_offers = 2131691819;
    public static final int more_password_protection = 2131691820;
    public static final int more_private_phone = 2131691821;
    public static final int more_rate = 2131691822;
    public static final int more_rate_content1 = 2131691823;
    public static final int more_rate_content2;
    public static final int more_rate_content3;
    public static final int more_rate_thanks;
    public static final int more_rate_write_review;
    public static final int more_settings = 2131691828;
    public static final int more_settings_privacy = 2131691829;
    public static final int more_setup_call_apply_tip_block;
    public static final int more_setup_call_apply_tip_callforwarding;
    public static final int more_setup_call_apply_tip_voicemail;
    public static final int more_setup_call_block;
    public static final int more_setup_call_block_no_phone_number;
    public static final int more_setup_call_forwarding;
    public static final int more_setup_call_forwarding_no_phone_number;
    public static final int more_setup_call_voicemail;
    public static final int more_setup_call_voicemail_no_phone_number;
    public static final int more_setup_password;
    public static final int more_setup_password_bind_tip;
    public static final int more_setup_password_confirm_tip;
    public static final int more_setup_password_length_tip;
    public static final int more_setup_password_notify_tip = 2131691843;
    public static final int more_setup_password_password_confirm_hint = 2131691844;
    public static final int more_setup_password_password_current_hint = 2131691845;
    public static final int more_setup_password_password_edit_hint = 2131691846;
    public static final int more_setup_password_password_fail;
    public static final int more_setup_password_password_success;
    public static final int more_usage = 2131691849;
    public static final int more_usage_all_received = 2131691850;
    public static final int more_usage_all_sent = 2131691851;
    public static final int more_usage_all_sent_title = 2131691852;
    public static final int more_usage_call_in = 2131691853;
    public static final int more_usage_call_out = 2131691854;
    public static final int more_usage_last = 2131691855;
    public static final int more_usage_min;
    public static final int more_usage_msg_received = 2131691857;
    public static final int more_usage_msg_sent = 2131691858;
    public static final int more_usage_received = 2131691859;
    public static final int more_usage_sent_title = 2131691860;
    public static final int more_usage_this = 2131691861;
    public static final int more_usage_title = 2131691862;
    public static final int more_veiry_email_address;
    public static final int more_verify_your_phone_number;
    /**
     * 2131691866 follows more_usage_title (2131691862) with two fields between. The step is not
     * one per field here: 2131691863 to 2131691865 give three slots for two names. Code should not
     * compute one id from another by adding an offset.
     */
    public static final int more_walkie_text = 2131691866;
    public static final int more_walkie_title = 2131691867;
    public static final int more_warning_clear_histories = 2131691868;
    public static final int more_warning_deactivate;
    public static final int more_warning_deactivate_confirm;
    public static final int more_warning_deactivate_confirm_title;
    public static final int more_webview_title;
    public static final int move_fail_content = 2131691873;
    public static final int move_to_camera_roll;
    public static final int move_to_camera_roll_photo_descript;
    public static final int move_to_camera_roll_video_descript = 2131691876;
    public static final int moving_account = 2131691877;
    public static final int multi_rate_low_rates_standard_off_note = 2131691878;
    public static final int multi_rate_low_rates_standard_open_note = 2131691879;
    public static final int multi_rates_call_again_descript;
    public static final int multi_rates_call_again_descript2;
    public static final int multi_rates_call_again_title;
    public static final int multi_rates_low_rates_standard_off_descript;
    public static final int multi_rates_low_rates_standard_open_descript;
    public static final int multi_rates_premium_call = 2131691887;
    public static final int multi_rates_premium_call_confirm_descript;
    public static final int multi_rates_query_rate_descript;
    public static final int my_profile = 2131691890;
    public static final int myprofile_email_error = 2131691891;
    public static final int myprofile_upload_failed;
    public static final int name_limite_64;
    public static final int native_ad_credit_reminder;
    public static final int native_body = 2131691895;
    public static final int native_headline = 2131691896;
    public static final int native_media_view = 2131691897;
    public static final int netherlands;
    public static final int network_error_text;
    public static final int network_error_text_callback_button = 2131691900;
    public static final int network_error_text_callback_detail = 2131691901;
    public static final int network_error_text_local_button;
    public static final int network_error_text_local_detail;
    public static final int network_error_title;
    public static final int network_http_Exception_text;
    public static final int network_no_data_text;
    public static final int network_no_data_title;
    public static final int network_no_wifi_warning_text = 2131691908;
    public static final int new_group_chat_status_persons;
    public static final int new_group_not_available;
    public static final int next_text = 2131691911;
    public static final int no;
    public static final int no_access_code_one_minute_content;
    public static final int no_access_code_one_minute_content2 = 2131691914;
    public static final int no_access_code_one_minute_join_now_btn = 2131691915;
    public static final int no_access_code_one_minute_title = 2131691916;
    public static final int no_access_code_one_minute_wait_btn;
    public static final int no_alert = 2131691918;
    public static final int no_app_found;
    public static final int no_contact = 2131691920;
    public static final int no_email_activity_found;
    public static final int no_history = 2131691922;
    public static final int no_history_bottom_text;
    public static final int no_history_tip_one = 2131691924;
    public static final int no_history_tip_three = 2131691925;
    public static final int no_history_tip_two = 2131691926;
    public static final int no_history_title = 2131691927;
    public static final int no_matching_elrania_user_notice = 2131691928;
    public static final int no_mating_user_found = 2131691929;
    public static final int no_mating_user_found_content = 2131691930;
    public static final int no_phone_activity_found;
    public static final int no_sdcard;
    public static final int no_sdcard_canot_capture_photo;
    public static final int no_sdcard_canot_capture_video = 2131691934;
    public static final int no_video_show;
    public static final int not_now;
    public static final int not_now_new = 2131691937;
    public static final int not_set_forward_number = 2131691938;
    public static final int not_subcribe_plan = 2131691939;
    public static final int noti_buy;
    public static final int notification;
    public static final int notification_CALLANSWERED;
    public static final int notification_CONTACT;
    public static final int notification_FBONDINGTONE;
    public static final int notification_FREQUEST;
    public static final int notification_GROUPMSG;
    public static final int notification_ONDINGTONE;
    public static final int notification_VEDIO;
    public static final int notification_VIOCE;
    public static final int notification_call = 2131691950;
    public static final int notification_credit_expired;
    public static final int notification_emoji;
    public static final int notification_group_at;
    public static final int notification_group_msg;
    public static final int notification_group_msg_location;
    public static final int notification_group_text;
    public static final int notification_image;
    public static final int notification_map;
    public static final int notification_misscall;
    public static final int notification_new_credit_arrived;
    public static final int notification_new_credit_arrived_by_send_love;
    public static final int notification_new_credit_arrived_forever;
    public static final int notification_new_credit_arrived_link;
    public static final int notification_not_show_message_preview_text;
    public static final int notification_show_message_preivew = 2131691965;
    public static final int notification_text;
    public static final int notification_type_contact;
    public static final int notification_type_message;
    public static final int notification_type_photo;
    public static final int notification_type_video;
    public static final int notification_type_voice;
    public static final int notifications_permission_confirm = 2131691972;
    public static final int notifications_permission_decline = 2131691973;
    public static final int notifications_permission_title = 2131691974;
    public static final int notify_send_love_get_credit;
    public static final int null_string;
    public static final int off;
    public static final int offer_unavailable_info;
    public static final int offer_unavailable_title;
    public static final int offline_notification_text = 2131691980;
    public static final int offline_notification_title = 2131691981;
    public static final int offline_opt_in_confirm = 2131691982;
    public static final int offline_opt_in_confirmation = 2131691983;
    public static final int offline_opt_in_decline = 2131691984;
    public static final int offline_opt_in_message = 2131691985;
    public static final int offline_opt_in_title = 2131691986;
    public static final int ok;
    public static final int on;
    public static final int one_day;
    public static final int open_elrania_free_credit_send = 2131691990;
    public static final int operation_not_allowed_disconnected;
    public static final int operation_not_allowed_network_poor;
    /**
     * Here too the step is not one per field. optional is 2131691993 and
     * overlay_permission_message is 2131691998, a gap of five with only two fields declared
     * between them. Compare ids only for equality, never by position or distance.
     */
    public static final int optional = 2131691993;
    public static final int order_private_phone_failed;
    public static final int order_private_phone_succeed_secretary_message;
    /**
     * This and overlay_permission_title (2131691999) must stay distinct from every other value in
     * this class. Both also stay well under Integer.MAX_VALUE (2147483647), so they fit the int
     * fields without overflow.
     */
    public static final int overlay_permission_message = 2131691998;
    public static final int overlay_permission_title = 2131691999;
    public static final int password_activate_failed;
    public static final int password_activate_tip = 2131692001;
    public static final int password_activating = 2131692002;
    public static final int password_check_failed = 2131692003;
    public static final int password_current_error_tip;
    public static final int password_is_empty;
    public static final int password_wrong;
    public static final int password_wrong_after;
    public static final int password_wrong_after_minutes;
    public static final int password_wrong_after_seconds;
    public static final int password_wrong_limited;
    public static final int password_wrong_try;
    public static final int pause_button_content_description = 2131692012;
    public static final int pay = 2131692013;
    public static final int pay_as_you_go_SMS;
    public static final int pay_as_you_go_call;
    public static final int pay_as_you_go_call_alaska;
    public static final int pay_as_you_go_call_guernsey;
    public static final int pay_as_you_go_call_landline;
    public static final int pay_as_you_go_call_lycamobile;
    public static final int pay_as_you_go_call_mobile;
    public static final int pay_as_you_go_call_north_west_territory;
    public static final int pay_as_you_go_call_yukon_alberta;
    public static final int pay_as_you_go_credits_per_minute;
    public static final int pay_as_you_go_credits_per_month;
    public static final int pay_as_you_go_credits_per_text;
    /**
     * pay_as_you_go_get_the_number is 2131692026. It sits twelve above pay (2131692013), matching
     * the twelve fields declared between them, so the sequence holds through this block.
     */
    public static final int pay_as_you_go_get_the_number = 2131692026;
    public static final int pay_as_you_go_getting_rate;
    public static final int pay_as_you_go_next = 2131692028;
    public static final int pay_as_you_go_phone_number = 2131692029;
    public static final int pay_as_you_go_purchase_fail;
    public static final int pay_as_you_go_purchase_fail_coupon;
    public static final int pay_as_you_go_purchase_success = 2131692032;
    public static final int pay_as_you_go_purchase_sure = 2131692033;
    public static final int pay_as_you_go_purchase_tip = 2131692034;
    public static final int pay_as_you_go_purchasing;
    public static final int pay_as_you_go_telos_credit = 2131692036;
    public static final int pay_as_you_go_the_number = 2131692037;
    public static final int pay_choose_payment_title;
    public static final int pay_credit_field_cant_empty;
    public static final int pay_creditcard = 2131692040;
    public static final int pay_creditcard_as_printed = 2131692041;
    public static final int pay_creditcard_card_number;
    public static final int pay_creditcard_cardholder_address = 2131692043;
    public static final int pay_creditcard_cardholder_name;
    public static final int pay_creditcard_city = 2131692045;
    public static final int pay_creditcard_city_name = 2131692046;
    /**
     * The highest initialized value shown is 2131692047. The lowest is 2131691622. That span of
     * 425 numbers covers roughly one number per declared field.
     */
    public static final int pay_creditcard_confirm_page_title = 2131692047;
}
