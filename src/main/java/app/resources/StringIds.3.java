package app.resources;

// String resource identifiers.
public final class StringIds {
    /**
     * Each name maps to a single int identifier, and callers pass that int rather than any text.
     * The field name is the only readable link between a call site and the entry it means.
     */
    public static final int contacts_find_add;
    /**
     * The class is final and holds only static constants, so it cannot be extended and is only
     * read through its static fields.
     */
    public static final int contacts_find_add_result_notice;
    public static final int contacts_find_add_result_notice_myself;
    /**
     * Assigned values rise by one in declaration order. contacts_find_add_result_title is
     * 2131690322 and contacts_find_title, six names further down, is 2131690328. That gives
     * 2131690328 - 2131690322 = 6 steps across 7 entries.
     */
    public static final int contacts_find_add_result_title = 2131690322;
    /**
     * An initialized static final int is a compile-time constant, so its value is copied into
     * every class that reads it. After changing a value, recompile every user, or it keeps the old
     * number.
     */
    public static final int contacts_find_add_search_warning = 2131690323;
    public static final int contacts_find_add_title = 2131690324;
    /**
     * Every assigned value here is larger than the one before it, so no two assigned names share
     * an id. A repeated value would make both names resolve to the same entry in any lookup keyed
     * on the int.
     */
    public static final int contacts_find_one_warning = 2131690325;
    public static final int contacts_find_one_warning_btn = 2131690326;
    public static final int contacts_find_one_warning_text = 2131690327;
    /**
     * Inserting an assigned name in the middle while keeping the run consecutive means every later
     * value moves up by one. Because of inlining, every class that reads any of those later names
     * then needs recompiling.
     */
    public static final int contacts_find_title = 2131690328;
    public static final int contacts_info_user_deactive_dialog;
    public static final int contacts_operations_bar_text_add_favorite;
    public static final int contacts_operations_bar_text_block = 2131690331;
    public static final int contacts_operations_bar_text_favorite;
    public static final int contacts_operations_bar_text_remove_favorite;
    public static final int contacts_type_aim;
    public static final int contacts_type_anniversary;
    public static final int contacts_type_assistant;
    public static final int contacts_type_blog;
    public static final int contacts_type_brother;
    public static final int contacts_type_callback;
    public static final int contacts_type_car;
    public static final int contacts_type_child;
    public static final int contacts_type_company_main;
    public static final int contacts_type_domestic_partner;
    public static final int contacts_type_father;
    public static final int contacts_type_fax_home;
    public static final int contacts_type_fax_work;
    public static final int contacts_type_friend;
    public static final int contacts_type_ftp;
    public static final int contacts_type_google_talk;
    public static final int contacts_type_home;
    public static final int contacts_type_homepage;
    public static final int contacts_type_icq;
    public static final int contacts_type_isdn;
    public static final int contacts_type_jabber;
    public static final int contacts_type_main;
    public static final int contacts_type_manager;
    public static final int contacts_type_mms;
    public static final int contacts_type_mobile;
    public static final int contacts_type_mother;
    public static final int contacts_type_netmeeting;
    public static final int contacts_type_other;
    public static final int contacts_type_other_assistant = 2131690362;
    public static final int contacts_type_other_fax;
    public static final int contacts_type_pager;
    public static final int contacts_type_parent;
    public static final int contacts_type_partner;
    public static final int contacts_type_profile;
    public static final int contacts_type_qq;
    public static final int contacts_type_radio;
    public static final int contacts_type_referred_by;
    public static final int contacts_type_relative;
    public static final int contacts_type_sister;
    public static final int contacts_type_skype;
    public static final int contacts_type_spouse;
    public static final int contacts_type_telex;
    public static final int contacts_type_tty_tdd;
    public static final int contacts_type_work;
    public static final int contacts_type_work_mobile;
    public static final int contacts_type_work_pager;
    public static final int contacts_type_yahoo;
    public static final int continue_boda;
    public static final int copy_toast_msg = 2131690382;
    public static final int country_Bangladesh;
    public static final int country_Cuba;
    public static final int country_Mexico;
    public static final int country_Nepal;
    public static final int country_Nigeria;
    public static final int country_Pakistan;
    public static final int country_Philippines;
    public static final int country_code;
    public static final int country_india;
    public static final int country_us_canada;
    /**
     * This constant is an identifier even though its name says speed. 2131690393 is not a rate and
     * should not be used as one in arithmetic.
     */
    public static final int cpb_default_rotation_speed = 2131690393;
    public static final int cpb_default_sweep_speed = 2131690394;
    public static final int crash_dialog_comment_prompt = 2131690395;
    public static final int crash_dialog_text = 2131690396;
    public static final int crash_dialog_title = 2131690397;
    public static final int create_a_group = 2131690398;
    public static final int create_broadcast;
    public static final int create_group = 2131690400;
    public static final int create_group_failed;
    public static final int create_group_notice;
    public static final int credit = 2131690403;
    /**
     * Numbers inside names such as credit_200_credits and credit_3_99 are only part of the name.
     * The field value is still an identifier, 2131690404 and 2131690405 here, not a count or a
     * price.
     */
    public static final int credit_200_credits = 2131690404;
    public static final int credit_3_99 = 2131690405;
    public static final int credit_bonus_credits = 2131690406;
    public static final int credit_card_optional = 2131690407;
    public static final int credit_credits;
    public static final int credit_daily_checkin = 2131690409;
    public static final int credit_daily_free = 2131690410;
    public static final int credit_earn_free_credit_hint = 2131690411;
    public static final int credit_fast_way = 2131690412;
    public static final int credit_get_free_telos_credits = 2131690413;
    public static final int credit_get_telos_credits;
    public static final int credit_im_feeling_lucky = 2131690415;
    public static final int credit_need_to_buy;
    public static final int credit_purchase_credits = 2131690417;
    public static final int credit_share_good_stuff = 2131690418;
    public static final int credit_share_hint = 2131690419;
    public static final int credit_your_account_balance = 2131690420;
    public static final int credits;
    public static final int credits_expire_remind;
    public static final int credits_expire_remind_link;
    public static final int credits_num = 2131690424;
    public static final int creidts_per_min;
    public static final int creidts_per_text;
    public static final int current_location_not_available;
    public static final int current_version_name = 2131690428;
    public static final int data_transfer;
    public static final int data_transfer_begin;
    public static final int data_transfer_notify;
    public static final int data_transfer_to_new_app;
    public static final int data_transfer_web_title;
    /**
     * databindingStrDivider is camel case, unlike the lower_snake names around it. References must
     * use this exact spelling, because a snake-case variant is a different, undeclared name.
     */
    public static final int databindingStrDivider = 2131690434;
    public static final int day;
    public static final int day_y;
    public static final int days;
    public static final int deactivate_by_deviceid;
    public static final int deactivate_by_deviceid_hint;
    public static final int deactivate_confirm;
    public static final int deactivate_confirm_hint;
    public static final int deactivate_confirm_note;
    public static final int deactivate_current_account = 2131690443;
    public static final int deactivate_current_account_hint = 2131690444;
    public static final int deactivate_current_account_note = 2131690445;
    public static final int deactivate_ok_cove_elrania;
    /**
     * deactivate_progess_fail is referenced by this exact spelling. Renaming it means updating
     * every use in the same change, or those uses stop compiling.
     */
    public static final int deactivate_progess_fail = 2131690447;
    public static final int deactivate_progess_tip;
    public static final int deactivate_text_failed;
    public static final int deactivate_text_failed_timeout;
    public static final int deactivate_text_incall;
    public static final int deactivate_text_ok;
    public static final int deactivating;
    public static final int deactive = 2131690454;
    public static final int deactive_no_content;
    public static final int deactive_no_title;
    public static final int deactive_not_last_content;
    public static final int default_country_name;
    public static final int default_notification_channel_name = 2131690459;
    public static final int delete;
    public static final int delete_calling_plan;
    public static final int delete_calling_plan_confim_content;
    public static final int delete_calling_plan_email_tip;
    public static final int delete_calling_plan_tip = 2131690465;
    public static final int delete_calling_plan_title;
    public static final int delete_contact_confirm;
    public static final int delete_expired_phone_number_tip;
    public static final int delete_friend;
    public static final int delete_friend_alert_dialog_content;
    public static final int delete_group_notice;
    public static final int delete_groupuser_alert_dialog_content;
    public static final int delete_photos;
    public static final int delete_photos_descript;
    public static final int delete_ported_out_phone_number_tip;
    public static final int delete_private_number_deletePhoneNumber_text;
    public static final int delete_private_number_deletePhoneNumber_title;
    public static final int delete_private_number_deleteorsuspend_text;
    public static final int delete_private_number_deleteorsuspend_title;
    public static final int delete_videos = 2131690480;
    public static final int delete_videos_descript = 2131690481;
    public static final int deleting = 2131690482;
    public static final int deliver_failed_des_redo;
    public static final int details;
    public static final int devices_activate_receive_btn;
    public static final int devices_activate_receive_btn_me;
    public static final int devices_activate_receive_text_if = 2131690487;
    public static final int devices_activate_text_if;
    public static final int devices_email_activate_receive_notme_text = 2131690489;
    public static final int devices_email_activate_receive_text;
    public static final int devices_email_activate_text = 2131690491;
    public static final int devices_facebook_activate_receive_notme_text = 2131690492;
    public static final int devices_facebook_activate_receive_text;
    public static final int devices_facebook_activate_text = 2131690494;
    public static final int devices_phonenum_activate_receive_notme_text;
    public static final int devices_phonenum_activate_receive_text;
    public static final int devices_phonenum_activate_text;
    public static final int dialog_broadcast_message = 2131690498;
    public static final int dialog_broadcast_sms;
    public static final int dialog_broadcast_sms_tip;
    public static final int dialog_broadcast_tip;
    public static final int dialog_call_myself_content;
    public static final int dialog_cancel = 2131690503;
    public static final int dialog_change_mode_to_free;
    public static final int dialog_change_mode_to_free_note;
    public static final int dialog_change_mode_to_free_title;
    public static final int dialog_change_mode_to_free_wait;
    public static final int dialog_change_mode_to_payment;
    public static final int dialog_create_group_title = 2131690509;
    public static final int dialog_disconnected = 2131690510;
    public static final int dialog_disconnected_connecting;
    public static final int dialog_disconnected_disconnected;
    public static final int dialog_disconnected_retry;
    public static final int dialog_disconnected_text = 2131690514;
    public static final int dialog_disconnected_title = 2131690515;
    public static final int dialog_duplicate_country_code_descript = 2131690516;
    public static final int dialog_duplicate_country_code_pstn_descript;
    public static final int dialog_duplicate_country_code_pstn_sub1 = 2131690518;
    public static final int dialog_duplicate_country_code_pstn_sub2 = 2131690519;
    public static final int dialog_duplicate_country_code_pstn_try;
    public static final int dialog_free_over_message;
    public static final int dialog_free_over_title;
    public static final int dialog_go = 2131690523;
    public static final int dialog_group = 2131690524;
    public static final int dialog_group_chat = 2131690525;
    public static final int dialog_group_sms;
    public static final int dialog_group_tip = 2131690527;
    public static final int dialog_kickoff_message;
    public static final int dialog_purchase_plan_credits;
    public static final int dialog_purchase_plan_credits_not_enough;
    public static final int dialog_purchase_unlimited_texts_plan_message;
    public static final int dialog_purchase_unlimited_texts_plan_title;
    public static final int dialog_request_contacts_by_call = 2131690533;
    public static final int dialog_request_contacts_by_call_record = 2131690534;
    public static final int dialog_request_contacts_by_chat_forward = 2131690535;
    public static final int dialog_request_contacts_by_chat_share = 2131690536;
    public static final int dialog_request_contacts_by_conference_call = 2131690537;
    public static final int dialog_request_contacts_by_contacts_page = 2131690538;
    public static final int dialog_request_contacts_by_invite = 2131690539;
    public static final int dialog_request_contacts_by_setting_block = 2131690540;
    public static final int dialog_request_contacts_by_sms = 2131690541;
    public static final int dialog_request_contacts_tip1 = 2131690542;
    public static final int dialog_request_contacts_tip1_new = 2131690543;
    public static final int dialog_request_contacts_tip2 = 2131690544;
    public static final int dialog_request_contacts_tip2_new = 2131690545;
    public static final int dialog_request_contacts_tip2_new_detail1 = 2131690546;
    public static final int dialog_request_contacts_tip2_new_detail2 = 2131690547;
    public static final int dialog_request_contacts_title = 2131690548;
    public static final int dialog_request_permission = 2131690549;
    public static final int dialog_request_permission_precise_location_content = 2131690550;
    public static final int dialog_request_permission_precise_location_title = 2131690551;
    public static final int dialog_request_post_notifications = 2131690552;
    public static final int dialog_request_post_notifications_tip = 2131690553;
    public static final int dialog_send_love_content = 2131690554;
    public static final int dialog_send_love_title = 2131690555;
    public static final int dialog_server_maintenance;
    public static final int dialog_server_maintenance_minute;
    public static final int difficult_level = 2131690558;
    public static final int din_choose_no_result = 2131690559;
    public static final int din_choose_pleasechoose = 2131690560;
    public static final int din_choose_success;
    public static final int din_choose_tick1 = 2131690562;
    /**
     * din_choose_tick1 is 2131690562 and din_filter is 2131690564, so 2131690563 is skipped. The
     * numbering has gaps, and code must never compute one id by adding an offset to another.
     */
    public static final int din_filter = 2131690564;
    public static final int elrania = 2131690565;
    public static final int elrania_call;
    public static final int elrania_contact_name;
    public static final int elrania_credit = 2131690568;
    public static final int elrania_followlist_btn_ignore = 2131690569;
    public static final int elrania_followlist_btn_invite = 2131690570;
    public static final int elrania_followlist_dingtoneid;
    public static final int elrania_followlist_find_add = 2131690572;
    public static final int elrania_followlist_id;
    public static final int elrania_followlist_ignore_content;
    public static final int elrania_followlist_title = 2131690575;
    public static final int elrania_friend_request_list_title;
    public static final int elrania_id;
    public static final int elrania_id_id;
    public static final int elrania_pstncall_list_title;
    public static final int elrania_users;
    public static final int dingtonepassword;
    public static final int disclaimer_of_call_recording;
    public static final int disclaimer_of_call_recording_link;
    public static final int disconnect_facebook_server;
    public static final int disenable_voice_mail_by_mute_call;
    public static final int done = 2131690586;
    public static final int download_hdimage_fail;
    public static final int draft;
    public static final int du_speed_booster_app;
    public static final int du_speed_booster_step;
    public static final int duplicate_country_code_hint = 2131690593;
    public static final int earn_more_credits = 2131690594;
    public static final int edit;
    public static final int edit_forward_number = 2131690596;
    public static final int edit_group_name_edittext_hint = 2131690597;
    public static final int email;
    public static final int email_bind_earn_text = 2131690599;
    public static final int email_bind_success = 2131690600;
    public static final int email_entire_conversation;
    public static final int email_hint = 2131690602;
    public static final int email_is_empty;
    public static final int email_link_address;
    public static final int email_link_successed;
    public static final int email_remove;
    public static final int email_replace;
    public static final int email_replace_text;
    public static final int email_text;
    public static final int email_title;
    public static final int email_verify_address;
    public static final int enable;
    public static final int end;
    public static final int enter_access_code;
    public static final int enter_forward_number = 2131690615;
    public static final int error;
    public static final int error_msg_load_so;
    public static final int error_play_audio;
    public static final int error_same_email_activating_now;
    public static final int error_warning_60208_text;
    public static final int error_warning_60208_title;
    public static final int error_warning_60211_text;
    public static final int error_warning_60231_text;
    public static final int error_warning_60231_title;
    public static final int error_warning_60232_text;
    public static final int error_warning_60330_text;
    public static final int error_warning_activation_else_text;
    public static final int error_warning_activation_else_title;
    public static final int expire_renew_for_another_year = 2131690629;
    public static final int facebook = 2131690630;
    public static final int facebook_already_bind;
    public static final int facebook_chat = 2131690632;
    public static final int facebook_common = 2131690633;
    public static final int facebook_first_tips_btn = 2131690634;
    public static final int facebook_first_tips_one = 2131690635;
    public static final int facebook_first_tips_three = 2131690636;
    public static final int facebook_first_tips_two = 2131690637;
    public static final int facebook_friends = 2131690638;
    public static final int facebook_full_profile = 2131690639;
    public static final int facebook_loading_contacts = 2131690640;
    public static final int facebook_loading_xmpp;
    public static final int facebook_login_text;
    public static final int facebook_logining = 2131690643;
    public static final int facebook_logout = 2131690644;
    public static final int facebook_logout_dialog_content = 2131690645;
    public static final int facebook_publish_failed;
    public static final int facebook_publish_succeed;
    public static final int failed;
    public static final int failed_submit;
    public static final int failed_to_activate_elrania;
    public static final int failed_to_add_contact;
    public static final int failed_to_send_access_code;
    public static final int fallback_menu_item_copy_link = 2131690653;
    public static final int fallback_menu_item_open_in_browser = 2131690654;
    public static final int fallback_menu_item_share_link = 2131690655;
    public static final int faq;
    public static final int favorite;
    public static final int favorite_added = 2131690658;
    public static final int favorite_call_type_elrania = 2131690659;
    public static final int favorite_call_type_regular = 2131690660;
    public static final int favorite_delete_dialog_content;
    public static final int favorite_delete_messages_dialog_content;
    public static final int favorite_voice_mail;
    public static final int favorite_voice_msg;
    public static final int fcm_fallback_notification_channel_label = 2131690665;
    public static final int feedback_call_failed_tip = 2131690666;
    public static final int feedback_calltext_rate_link;
    public static final int feedback_calltext_rate_tip1 = 2131690668;
    public static final int feedback_calltext_rate_tip2 = 2131690669;
    public static final int feedback_calltext_rate_tip3 = 2131690670;
    public static final int feedback_calltext_rate_tip4 = 2131690671;
    public static final int feedback_calltext_rate_tip5 = 2131690672;
    public static final int feedback_connection_problem_tip1 = 2131690673;
    public static final int feedback_connection_problem_tip2 = 2131690674;
    public static final int feedback_elrania_phonenumber = 2131690675;
    public static final int feedback_no_content_tip;
    public static final int feedback_no_credit_content = 2131690677;
    public static final int feedback_no_credit_title = 2131690678;
    public static final int feedback_norings_setting;
    public static final int feedback_norings_tip1 = 2131690680;
    public static final int feedback_norings_tip2 = 2131690681;
    public static final int feedback_norings_tip_title = 2131690682;
    public static final int feedback_pictrues_not_received = 2131690683;
    public static final int feedback_purchase_credits;
    public static final int feedback_restart_elrania = 2131690685;
    public static final int feedback_termofservice;
    public static final int feeling_lucky = 2131690687;
    public static final int feeling_lucky_coupon_text_ad;
    public static final int feeling_lucky_coupon_text_basic = 2131690689;
    public static final int feeling_lucky_free_credits_text;
    public static final int feeling_lucky_get_more_text = 2131690691;
    public static final int feeling_lucky_special_text;
    public static final int feeling_lucky_special_text_unavailable = 2131690693;
    public static final int feeling_lucky_title_text_0;
    public static final int feeling_lucky_title_text_1;
    public static final int feeling_lucky_title_text_2;
    public static final int feeling_lucky_title_text_3;
    public static final int feeling_lucky_title_text_not_ready;
    public static final int female;
    public static final int file_gone;
    public static final int find_friend_follow_notice = 2131690701;
    public static final int find_friends_in_contacts_content = 2131690702;
    public static final int find_friends_in_contacts_tile = 2131690703;
    public static final int find_me_by_tel_email = 2131690704;
    public static final int find_me_by_tel_email_descript = 2131690705;
    public static final int find_recharge = 2131690706;
    public static final int find_yourself;
    public static final int finish;
    public static final int first_use_recall_popup_text;
    public static final int flurry_float_window_tip_get = 2131690711;
    public static final int flurry_float_window_tip_tap = 2131690712;
    public static final int flurry_float_window_tip_to = 2131690713;
    public static final int flurry_native_redeem_failed;
    public static final int flurry_native_redeem_reward_success;
    public static final int force_standard_call_quality = 2131690716;
    public static final int force_standard_call_quality_descript = 2131690717;
    public static final int forgetpassword;
    public static final int forward;
    public static final int forward_number_sameas_private_number;
    public static final int free_call;
    public static final int free_call_keypad;
    public static final int free_calls = 2131690723;
    public static final int free_msg_dialog_rightBtn;
    public static final int free_msg_dialog_text;
    public static final int free_over_tip;
    public static final int free_sms = 2131690727;
    public static final int friend_accept_failed;
    public static final int friend_accept_success;
    public static final int friend_request_confirmed_content;
    public static final int friend_request_confirmed_title;
    public static final int friend_request_received_hint = 2131690732;
    public static final int friend_request_received_notice;
    public static final int friend_request_received_title = 2131690734;
    public static final int friend_request_send_leaving_call_start = 2131690735;
    public static final int friend_request_send_leaving_chat_start = 2131690736;
    public static final int friend_request_send_leaving_end = 2131690737;
    public static final int friend_request_send_success;
    public static final int friend_request_set_content = 2131690740;
    public static final int friend_request_set_title = 2131690741;
    public static final int from = 2131690742;
    /**
     * ga_trackingId is camel case like databindingStrDivider and must be referenced exactly as
     * written.
     */
    public static final int ga_trackingId = 2131690743;
    /**
     * The value 2131690744 is skipped between ga_trackingId (2131690743) and this field
     * (2131690745). This is a second gap that rules out offset arithmetic between neighbouring
     * names.
     */
    public static final int get_a_elrania_phone_number = 2131690745;
    public static final int get_free_number_desc = 2131690746;
    public static final int get_free_number_getting;
    public static final int get_free_number_getting_fail;
    public static final int get_free_number_getting_success = 2131690749;
    public static final int get_free_number_hint = 2131690750;
    public static final int get_free_number_title;
    public static final int get_it = 2131690752;
    public static final int get_new_private_phone_number;
    public static final int gift_transfer_lowversion_prompt;
    public static final int go_to_set_network = 2131690755;
    public static final int google_play_error_pending_tip_conent;
    public static final int google_play_service_not_installed;
    public static final int group;
    public static final int group_add_friend_to_group;
    public static final int group_add_friend_to_group_can_not_join_without_msg = 2131690764;
    public static final int group_add_friend_to_group_send_message;
    public static final int group_add_friend_to_group_sms_content;
    public static final int group_add_member_add_contact_friends;
    public static final int group_add_member_add_elrania_friends;
    public static final int group_add_member_invite_contact_friends;
    public static final int group_add_member_invite_dingone_friends;
    /**
     * The largest value shown, 2131690772, is 15792875 below Integer.MAX_VALUE (2147483647). Every
     * assigned id here is therefore a positive int, and code holding these ids needs no wider
     * type.
     */
    public static final int group_addname_tip = 2131690772;
    public static final int group_create_not_select_friends;
    public static final int group_create_tip;
    public static final int group_delete_member;
    public static final int group_dialog_delete_text;
    public static final int group_dialog_delete_title;
    public static final int group_dissolved;
    public static final int group_edit_btn_add;
    public static final int group_edit_btn_clear_history;
    public static final int group_edit_btn_delete;
    public static final int group_edit_btn_quit;
}
