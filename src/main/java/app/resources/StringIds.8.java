package app.resources;

// String resource identifiers.
public final class StringIds {

    /**
     * Each field given a value here is a compile-time constant, so javac copies the number into
     * every class that reads it. Changing a number affects only callers compiled afterwards, so a
     * renumbering needs every reader rebuilt as well.
     */
    public static final int private_phone_us_note_tip1 = 2131692436;
    public static final int private_phone_us_note_tip2;
    /**
     * private_phone_us_text is 2131692438, two above private_phone_us_note_tip1 and two lines
     * below it. The step of one per line holds across this stretch.
     */
    public static final int private_phone_us_text = 2131692438;
    public static final int private_phone_voice_mail = 2131692439;
    public static final int private_phone_voice_mail_auto = 2131692440;
    public static final int private_phone_voice_mail_auto_tip = 2131692441;
    public static final int private_phone_voice_mail_default = 2131692442;
    public static final int private_phone_voice_mail_edit_hint = 2131692443;
    public static final int private_phone_voice_mail_edit_up;
    public static final int private_phone_voice_mail_greeting = 2131692445;
    public static final int private_phone_voice_mail_record = 2131692446;
    public static final int private_phone_voice_mail_record_new_tip;
    public static final int private_phone_voice_mail_top_text = 2131692448;
    public static final int private_phone_voice_mail_use = 2131692449;
    public static final int private_phone_voicemail = 2131692450;
    public static final int private_phone_welcome_end_call_tip_msg = 2131692451;
    public static final int private_phone_welcome_end_call_tip_one = 2131692452;
    public static final int private_phone_welcome_end_call_tip_pad;
    public static final int private_phone_welcome_end_call_tip_phone;
    public static final int private_phone_welcome_tip_four;
    public static final int private_phone_welcome_tip_one;
    public static final int private_phone_welcome_tip_three;
    public static final int private_phone_welcome_tip_two = 2131692458;
    public static final int private_phone_why_tip_one_pad;
    public static final int private_phone_why_tip_one_phone;
    public static final int private_phone_why_tip_three = 2131692461;
    public static final int private_phone_why_tip_two_pad;
    public static final int private_phone_why_tip_two_phone;
    public static final int private_phone_why_title;
    public static final int private_phone_your_phone_number;
    public static final int private_setting_gift_to_official;
    public static final int private_setting_unbind_user_tips;
    public static final int private_setting_unbind_user_tips_after24hour;


    /**
     * This run rises by exactly one per line. profile_about_me is 2131692469 and profile_take, 21
     * lines below, is 2131692490, so the 22 names hold 22 consecutive values.
     */
    public static final int profile_about_me = 2131692469;
    public static final int profile_address = 2131692470;
    public static final int profile_birthday;
    public static final int profile_choose = 2131692472;
    public static final int profile_city = 2131692473;
    public static final int profile_company = 2131692474;
    public static final int profile_company_hint = 2131692475;
    public static final int profile_delete_photo = 2131692476;
    public static final int profile_elrania_id = 2131692477;
    public static final int profile_edit_photo = 2131692478;
    public static final int profile_email = 2131692479;
    public static final int profile_email_hint = 2131692480;
    public static final int profile_facebook = 2131692481;
    public static final int profile_gender = 2131692482;
    public static final int profile_mobile = 2131692483;
    public static final int profile_mobile2 = 2131692484;
    public static final int profile_name_hint = 2131692485;
    public static final int profile_notice = 2131692486;
    public static final int profile_school = 2131692487;
    public static final int profile_set_my_photo = 2131692488;
    public static final int profile_state = 2131692489;
    public static final int profile_take = 2131692490;


    /**
     * progressing is 2131692491, one past profile_take. The numbering runs on across the
     * blank-line breaks, so those breaks group names only visually.
     */
    public static final int progressing = 2131692491;
    public static final int prompt_install_app;
    /**
     * prompt_install_wx is 2131692495, four above progressing although it is only two lines
     * further down. pstn_call_aborted_content then jumps by two with no line between. A field's
     * position does not fix its value, so never compute an identifier from a neighbour plus a line
     * offset.
     */
    public static final int prompt_install_wx = 2131692495;
    public static final int pstn_call_aborted_content = 2131692497;
    public static final int pstn_call_aborted_title = 2131692498;
    public static final int pstn_call_balance_not_enough_in_call;
    public static final int pstn_call_failed_content;
    public static final int pstn_call_loading_rate_data = 2131692501;
    public static final int pstn_call_no_packet_hint;
    public static final int pstn_call_redial;
    public static final int pstn_call_terminated = 2131692504;
    public static final int pstn_call_wrong_phone_number;
    public static final int pstn_group_add_member_failed;
    public static final int pstn_group_broadcast_messaging = 2131692507;
    public static final int pstn_group_change_name_failed;
    public static final int pstn_group_create_failed;
    public static final int pstn_group_delete_group_failed;
    public static final int pstn_group_inactive;
    public static final int pstn_group_kickoff_member_failed;
    public static final int pstn_group_member_added_notify;
    public static final int pstn_group_member_joined_broadcast;
    public static final int pstn_group_member_kickedout_broadcast;
    public static final int pstn_group_member_left_group;
    public static final int pstn_group_member_no_longer_in_group;
    public static final int pstn_group_member_rejoin_group;
    public static final int pstn_group_operate_failed;
    public static final int pstn_group_phone_number_expired;
    public static final int pstn_group_quit_failed;
    public static final int pstn_group_remove_from_group;
    public static final int pstn_group_rename_member_lias_name;
    public static final int pstn_group_update_group_info_failed;
    public static final int pstn_group_welcome_back;
    public static final int pull_to_refresh_pull_label;
    public static final int pull_to_refresh_refreshing_date;
    public static final int pull_to_refresh_refreshing_label;
    public static final int pull_to_refresh_release_label;
    public static final int purchase;
    public static final int purchase_advanced_plan_failed;
    /**
     * purchase_credits_pending_support_desc is the only assigned value between
     * pstn_group_broadcast_messaging (2131692507) and rate_app_failed (2131692542). Its 2131692532
     * still sits strictly between them, which keeps the ascending order.
     */
    public static final int purchase_credits_pending_support_desc = 2131692532;
    public static final int purchase_product_coupon_out_of_date;
    public static final int purchase_unlimited_text_plan_message;
    public static final int qihoo_security_app;
    public static final int qihoo_security_step;
    public static final int query_rate_failed;
    public static final int quit;
    public static final int quit_group_confirm_content;
    public static final int quit_group_confirm_title;
    public static final int quit_group_failed;
    public static final int rate_app_failed = 2131692542;
    public static final int rate_faq;
    public static final int rates = 2131692544;
    public static final int read_message_notification;
    public static final int real_number_bottom_hint = 2131692546;
    public static final int real_number_other_btn;
    public static final int real_number_other_hint;
    public static final int real_number_other_title;
    public static final int real_number_skip = 2131692550;
    public static final int real_number_us_btn;
    public static final int real_number_us_hint;
    public static final int real_number_us_title;
    public static final int rebind_email_activated_account;
    public static final int rebind_facebook_activated_account;
    public static final int rebind_phone_activated_account;
    public static final int recall_failed;
    public static final int recall_message_after_five_minutes_tips;
    public static final int recall_message_success;
    public static final int recalling;
    public static final int receive_contact;
    public static final int receive_from;
    public static final int receive_inbound_sms_from_friend;
    public static final int receive_reall_message;
    public static final int receive_video;
    public static final int receive_voice_mail;
    public static final int receive_voice_message;
    /**
     * received_a_new_message and recents are consecutive, at 2131692568 and 2131692569. The next
     * assigned value, 2131692572, skips two, so distinct values here are not evenly spaced and
     * cannot be counted between.
     */
    public static final int received_a_new_message = 2131692568;
    public static final int recents = 2131692569;
    public static final int recipients;
    public static final int recommend_app_content;
    public static final int recommend_offer_dialog_title_btn = 2131692572;
    public static final int record = 2131692573;
    public static final int record_buy_error_text;
    public static final int record_buy_ok_text;
    public static final int record_dialog_add_credits = 2131692576;
    public static final int record_dialog_forward_failed_text;
    public static final int record_dialog_forwarded_text;
    public static final int record_dialog_forwarding_text;
    public static final int record_dialog_low_balance_text;
    public static final int record_dialog_low_balance_title = 2131692581;
    public static final int record_dialog_purchase;
    public static final int record_dialog_purchase_text;
    public static final int record_dialog_purchase_title;
    public static final int record_first_click_dialog_text;
    public static final int record_first_click_dialog_title;
    public static final int record_forward = 2131692587;
    public static final int record_forward_attachment = 2131692588;
    public static final int record_forward_best;
    public static final int record_forward_content;
    public static final int record_forward_disclaimer;
    public static final int record_forward_subject = 2131692592;
    public static final int record_forward_subject_text = 2131692593;
    public static final int record_forward_to = 2131692594;
    public static final int record_title;
    public static final int recording;
    public static final int recover_password;
    public static final int recover_password_failed;
    public static final int recover_password_with_facebook_text = 2131692599;
    public static final int refresh = 2131692600;
    public static final int refresh_choose_number = 2131692601;
    public static final int register_code_limit;
    public static final int register_email_email_address_invalid;
    public static final int register_email_email_service_down;
    public static final int register_email_failed_to_send_verificaiotn_eamil;
    public static final int register_email_unable;
    public static final int register_via_email;
    public static final int register_via_facebook;
    public static final int reject = 2131692609;
    public static final int rejected;
    public static final int remove = 2131692611;
    public static final int remove_block_user_btn;
    public static final int renew_free_two_weak_phone_earn_buy = 2131692613;
    public static final int renew_free_two_weak_phone_earn_note;
    public static final int renew_free_two_weak_phone_earn_tip = 2131692615;
    public static final int renew_free_two_weak_phone_expire_tip;
    public static final int renew_free_two_weak_phone_note = 2131692617;
    public static final int renew_free_two_weak_phone_provider_tip = 2131692618;
    public static final int renew_free_two_weak_phone_why_cheap;
    public static final int renew_free_two_weak_phone_why_quality;
    public static final int renew_free_two_weak_phone_why_vip;
    public static final int renew_unlimited_text_plan_failed;
    public static final int renew_unlimited_text_plan_success;
    public static final int reply = 2131692624;
    public static final int report;
    public static final int report_call_quality_content = 2131692626;
    public static final int report_call_quality_send_email_data_network;
    public static final int report_call_quality_send_email_deviceid;
    public static final int report_call_quality_send_email_elrania_version;
    public static final int report_call_quality_send_email_feedback;
    public static final int report_call_quality_send_email_issuetype;
    public static final int report_call_quality_send_email_language;
    public static final int report_call_quality_send_email_model;
    public static final int report_call_quality_send_email_platform;
    public static final int report_call_quality_send_email_prepare;
    public static final int report_call_quality_send_email_prepare_fail;
    public static final int report_call_quality_send_email_server_provider;
    public static final int report_call_quality_send_email_subject;
    public static final int report_call_quality_send_email_timezone;
    public static final int report_call_quality_title;
    public static final int report_call_quality_walkie_content;
    public static final int report_call_quality_walkie_title;
    public static final int report_free_call_quality_subject;
    public static final int report_post_call_test_first_end_send_email_subject;
    public static final int report_post_call_test_send_email_issuetype;
    public static final int report_post_call_test_send_email_subject;
    public static final int report_pstn_call_quality_subject;
    /**
     * request_failed at 2131692648 and request_success at 2131692649 are adjacent values. A check
     * that tests for one of them must compare for equality, not for a range.
     */
    public static final int request_failed = 2131692648;
    public static final int request_success = 2131692649;
    public static final int resencd_access_code_prompt_title;
    public static final int resend;
    public static final int resend_access_code_prompt_content;
    public static final int retrieve_access_code_btn_hint_text = 2131692653;
    public static final int retrieve_access_code_btn_text = 2131692654;
    public static final int retrieve_access_code_btn_text_calling;
    public static final int retrieve_access_code_report_text = 2131692656;
    public static final int retrieve_access_code_select_text = 2131692657;
    public static final int retrieve_access_code_text1;
    public static final int retrieve_access_code_text2 = 2131692659;
    public static final int retrieve_access_code_title = 2131692660;
    public static final int retrieve_access_voicecode_listen = 2131692661;
    public static final int retrieve_access_voicecode_verify = 2131692662;
    public static final int retrieve_warning_notify_text1 = 2131692663;
    public static final int retrieve_warning_notify_text2 = 2131692664;
    public static final int retrieve_warning_notify_title = 2131692665;
    public static final int retry = 2131692666;
    public static final int retry_again = 2131692667;
    public static final int reward_number_expiring_greater_10;
    public static final int reward_number_expiring_not_greater_10;
    public static final int reward_number_expiring_not_greater_10_link;
    public static final int roaming_alert;
    public static final int russian;
    /**
     * s1 to s7 hold the seven consecutive values 2131692673 to 2131692679. An offset of 0 to 6
     * from s1 lands inside that run. An offset of 7 gives 2131692680, which is save.
     */
    public static final int s1 = 2131692673;
    public static final int s2 = 2131692674;
    public static final int s3 = 2131692675;
    public static final int s4 = 2131692676;
    public static final int s5 = 2131692677;
    public static final int s6 = 2131692678;
    public static final int s7 = 2131692679;
    public static final int save = 2131692680;
    public static final int saveing = 2131692681;
    public static final int saveing_contast = 2131692682;
    public static final int search;
    public static final int search_menu_title = 2131692684;
    public static final int search_private_phone_no_match_hint;
    public static final int search_private_phone_other_matched_number = 2131692686;
    public static final int search_us_private_phone_input_hint;
    public static final int searching = 2131692688;
    public static final int secretary_deducted_credits_access_recording;
    public static final int secretary_deducted_credits_buy_phonenum = 2131692690;
    public static final int secretary_deducted_credits_enable_voicemail;
    public static final int secretary_deducted_credits_keep_free_phonenum;
    public static final int secretary_deducted_credits_renew_phonenum = 2131692693;
    public static final int secretary_earned_credits_boss_add = 2131692694;
    public static final int secretary_earned_credits_bug = 2131692695;
    public static final int secretary_earned_credits_invite = 2131692696;
    public static final int secretary_earned_credits_share = 2131692697;
    public static final int secretary_new_reward_link = 2131692698;
    public static final int secretary_record_delivery;
    public static final int secretary_record_expire;
    public static final int secretary_record_expire_link;
    public static final int secretary_record_ready;
    public static final int secretary_record_ready_link;
    public static final int secretary_reward_credit = 2131692704;
    public static final int secretary_title;
    public static final int secretary_to_bind_phone_link;
    public static final int secretary_to_bind_phone_tip;
    public static final int secretary_to_bind_phone_tip_without_link = 2131692708;
    public static final int secretary_to_block_for_sencond_inbound_call;
    public static final int secretary_to_block_for_sencond_inbound_call_link;
    public static final int secretary_transfer_tril_to_gift;
    public static final int secretary_transfer_tril_to_gift_link = 2131692712;
    public static final int secretary_voicemail_renew_failure;
    public static final int secretary_voicemail_renew_failure_link;
    public static final int secretary_voicemail_renew_success;
    public static final int secretary_voicemail_text;
    public static final int secretary_voicemail_text_link;
    public static final int secretary_watch_ad;
    public static final int secretary_watch_ad_link;
    public static final int secretary_watch_vedio;
    public static final int secretary_watch_vedio_link;
    /**
     * secretary_welcome_text at 2131692722 and secretary_welcome_title at 2131692724 differ by two
     * with one name between. Assigned values near each other can still belong to unrelated
     * strings, so never treat numeric closeness as a relation between texts.
     */
    public static final int secretary_welcome_text = 2131692722;
    public static final int secretary_welcome_text_msg;
    public static final int secretary_welcome_title = 2131692724;
    /**
     * select_country_code and select_country_free are consecutive, at 2131692725 and 2131692726.
     * select_date at 2131692728 continues the same one-per-line step two lines later.
     */
    public static final int select_country_code = 2131692725;
    public static final int select_country_free = 2131692726;
    public static final int select_country_hint;
    public static final int select_date = 2131692728;
    public static final int selected;
    public static final int send = 2131692730;
    public static final int send_contact;
    public static final int send_failed;
    public static final int send_from;
    public static final int send_high_quality = 2131692734;
    public static final int send_high_quality_descript = 2131692735;
    public static final int send_message_must_bind;
    public static final int send_money = 2131692737;
    public static final int send_read_alert = 2131692738;
    public static final int send_read_alert_descript = 2131692739;
    public static final int send_sms_to;
    public static final int send_text_to_any;
    public static final int send_video;
    public static final int send_voice_message;
    public static final int sent_from = 2131692744;
    public static final int sent_from_phone_number;
    public static final int server_response_unreached;
    public static final int set_up_private_phone_setting_failed;
    public static final int set_up_seccessfully;
    public static final int share_app_name;
    public static final int share_comments;
    public static final int share_email = 2131692751;
    public static final int share_facebook = 2131692752;
    public static final int share_online_status = 2131692753;
    public static final int share_online_status_descript = 2131692754;
    public static final int share_phonenumber = 2131692755;
    public static final int share_sms = 2131692756;
    public static final int share_succees = 2131692757;
    public static final int share_tell;
    public static final int share_title;
    public static final int share_usingdingtone;
    public static final int share_usingdingtone_cnqq;
    public static final int share_usingdingtone_cnwechat;
    public static final int share_usingdingtone_twitter;
    public static final int share_wechat = 2131692764;
    public static final int sign_up = 2131692765;
    public static final int sign_up_elrania;
    public static final int sign_up_directly;
    public static final int sign_up_email_activated_account;
    public static final int sign_up_email_why_back;
    public static final int sign_up_hint_content_skip;
    public static final int sign_up_phone_number_activate_directly;
    public static final int sign_up_phone_number_activated_account;
    public static final int sign_up_phone_number_why_back;
    public static final int sign_up_with = 2131692774;
    public static final int signal_bad_warning_during_call_wifi;
    public static final int signature;
    public static final int sing_up_activated_dialog_title;
    public static final int skip;
    public static final int skip_to_next_item_button_content_description = 2131692779;
    public static final int skip_to_previous_item_button_content_description = 2131692780;
    public static final int sms_access_code_content;
    public static final int sms_access_code_content_chinese;
    public static final int sms_access_code_content_text1;
    public static final int sms_banlance_not_enough;
    /**
     * The sms_call_charge_info entries from message through title run 2131692785 to 2131692791.
     * They keep the same one-per-line step as their line order.
     */
    public static final int sms_call_charge_info_message = 2131692785;
    public static final int sms_call_charge_info_note_1 = 2131692786;
    public static final int sms_call_charge_info_note_2;
    public static final int sms_call_charge_info_note_3 = 2131692788;
    public static final int sms_call_charge_info_note_4 = 2131692789;
    public static final int sms_call_charge_info_note_5 = 2131692790;
    public static final int sms_call_charge_info_title = 2131692791;
    public static final int sms_cannot_send_cause_phone_number_suspend;
    public static final int sms_country_code_tips;
    public static final int sms_country_code_tips_no_america;
    public static final int sms_failed_sms_provider_number_anonymous;
    public static final int sms_failed_sms_provider_number_no_valid;
    public static final int sms_failed_sms_provider_number_not_number;
    public static final int sms_failed_sms_sender_no_enough_balance;
    public static final int sms_group_create_title;
    public static final int sms_hop_number_hint;
    public static final int sms_incorrect_format_phone_number;
    public static final int sms_incorrect_format_phone_number_continue;
    public static final int sms_incorrect_format_phone_numbers_continue;
    public static final int sms_input_hint = 2131692805;
    public static final int sms_msg;
    public static final int sms_provisioning_number_content;
    public static final int sms_provisioning_number_title;
    public static final int sms_rate;
    public static final int sms_rate_contact_info;
    public static final int sms_received_map;
    public static final int sms_received_map_2;
    public static final int sms_received_photo;
    public static final int sms_received_photo_2;
    public static final int sms_received_video;
    public static final int sms_received_video_2;
    public static final int sms_received_voice;
    public static final int sms_undelivered;
    public static final int sms_undelivered_content;
    public static final int sms_undelivered_content1;
    public static final int sms_unsupport_destination_content;
    public static final int sms_unsupport_destination_title;
    public static final int sms_unsupport_more_files;
    public static final int sms_unsupport_share;
    public static final int spain;
    public static final int sponsorpay_balance_no_changed_dialog_text;
    public static final int sponsorpay_balance_no_changed_dialog_text1;
    public static final int sponsorpay_balance_no_changed_dialog_text1_dialog_text;
    public static final int sponsorpay_balance_no_changed_dialog_text2;
    public static final int sponsorpay_balance_no_changed_dialog_text23_dialog_text;
    public static final int sponsorpay_balance_no_changed_dialog_text3;
    public static final int sponsorpay_balance_no_changed_dialog_text4;
    public static final int sponsorpay_balance_no_changed_dialog_text5;
    public static final int sponsorpay_balance_no_changed_dialog_title = 2131692834;
    public static final int sponsorpay_balance_no_changed_survey_dialog_text1;
    public static final int sponsorpay_balance_no_changed_survey_dialog_text1_dialog_text;
    public static final int sponsorpay_balance_no_changed_survey_dialog_text2;
    public static final int sponsorpay_balance_no_changed_survey_dialog_text2_dialog_text;
    public static final int sponsorpay_balance_no_changed_survey_dialog_text3;
    public static final int sponsorpay_balance_no_changed_survey_dialog_text4;
    public static final int sponsorpay_balance_no_changed_survey_dialog_text5;
    public static final int sponsorpay_offer_done_dialog_text;
    public static final int sponsorpay_offer_done_dialog_title;
    public static final int sponsorpay_title_completed;
    public static final int sponsorpay_title_restart;
    /**
     * standard_call_quality at 2131692846 and status_bar_notification_info_overflow at 2131692847
     * are adjacent. The next assigned value, storage_usage_megabytes, jumps to 2131692850.
     */
    public static final int standard_call_quality = 2131692846;
    public static final int status_bar_notification_info_overflow = 2131692847;
    public static final int status_block;
    public static final int stop;
    public static final int storage_usage_megabytes = 2131692850;
    public static final int stranger_contact_info_invite = 2131692851;
    public static final int subbessfully_submit;
    public static final int submit;
    public static final int subscription_note = 2131692854;
    public static final int subscription_setting = 2131692855;
    public static final int lorvilor_app = 2131692856;
    public static final int lorvilor_content;
    public static final int lorvilor_credit = 2131692858;
    public static final int lorvilor_dialog_tip;
    public static final int lorvilor_free = 2131692860;
    public static final int lorvilor_get_it_now = 2131692861;
    public static final int lorvilor_get_now;
    public static final int lorvilor_missing_credits_tip;
    public static final int lorvilor_new_download_app_offer_hint;
    public static final int lorvilor_new_download_app_offer_hint_window;
    public static final int lorvilor_new_offer_hint;
    public static final int lorvilor_new_offer_window_tip = 2131692867;
    public static final int lorvilor_new_offer_window_title;
    public static final int lorvilor_new_other_offer_hint;
    public static final int lorvilor_new_other_offer_hint_window;
    /**
     * lorvilor_remind_me, at 2131692871, is the largest value assigned here.
     * Integer.MAX_VALUE is 2147483647, so adding anything above 15790776 to it overflows int and
     * wraps to a negative number.
     */
    public static final int lorvilor_remind_me = 2131692871;
    public static final int lorvilor_start_now;
    public static final int lorvilor_today_special;
    public static final int suspend;
    public static final int suspended_number;
    public static final int suspended_number_american;
    public static final int suspended_number_american_dialog;
    public static final int suspended_number_content;
    public static final int suspended_number_no_american;
}
