package app.resources;

/*
 * String resource ids.
 */
public final class StringIds {

	/**
	 * Each assigned id is one more than the field before it, in declaration order. For example,
	 * kiip_no_more_reward is 2131691199 and the next field is 2131691200. Adding, removing or
	 * reordering fields here shifts the position of every later field against its number.
	 */
	public static final int kiip_no_more_reward = 2131691199;
	public static final int kiip_not_presee_redeem_button_hint = 2131691200;
	public static final int kiip_not_presee_redeem_button_hint_title = 2131691201;
	public static final int kiip_redeem_failed;
	public static final int kiip_redeem_reward;
	public static final int kiip_redeem_success = 2131691204;
	public static final int l_call_1;
	public static final int l_call_2;
	public static final int l_call_3;
	/**
	 * label sits four fields after kiip_redeem_success. Its value, 2131691208, is exactly
	 * 2131691204 + 4, one step for each field in between.
	 */
	public static final int label = 2131691208;
	public static final int left_group_hint;
	public static final int left_voice_mail_hint;
	public static final int link_phone_number_warning_content;
	public static final int link_phone_number_warning_title;
	public static final int linkphone_bind_code_no_code = 2131691216;
	public static final int linkphone_bind_code_via;
	public static final int linkphone_bind_ok_text;
	public static final int linkphone_bind_phone = 2131691219;
	public static final int linkphone_bind_phone_text;
	public static final int linkphone_bind_phone_title;
	public static final int linkphone_btn_wrong_num;
	public static final int linkphone_invalid_usa_prefix;
	public static final int linkphone_second_bind_ok_invite_btn;
	public static final int linkphone_second_bind_ok_text;
	public static final int linkphone_second_bind_ok_title;
	public static final int linkphone_second_bind_phone_tip_text;
	public static final int linkphone_second_bind_phone_title;
	public static final int linkphone_second_bind_warning_remove_btn_remove;
	public static final int linkphone_second_bind_warning_remove_btn_replace;
	public static final int linkphone_second_bind_warning_remove_text;
	public static final int linkphone_warning_phone_null;
	/**
	 * listen sits fourteen fields after linkphone_bind_phone. Its value is 2131691219 + 14 =
	 * 2131691233, so the one-per-field spacing holds across the whole linkphone group.
	 */
	public static final int listen = 2131691233;
	public static final int load_ads = 2131691234;
	public static final int load_ads_message;
	public static final int load_ads_message_one;
	public static final int loading;
	public static final int loading_rewards;
	public static final int local_push_low_balance_receive_call;
	public static final int local_push_low_balance_receive_sms;
	public static final int local_push_open_elrania_free_credit;
	public static final int local_push_recording_will_expire;
	public static final int local_push_recording_will_expire_link;
	public static final int lock_dialog_btn_chat = 2131691244;
	public static final int lock_dialog_btn_submit = 2131691245;
	public static final int lock_dialog_text = 2131691246;
	public static final int lock_dialog_title = 2131691247;
	public static final int login;
	public static final int login_activated_account = 2131691249;
	public static final int login_activated_account_note = 2131691250;
	public static final int login_elrania;
	public static final int login_email_hint;
	public static final int login_email_unactivated_account;
	public static final int login_facebook_unactivated_account;
	public static final int login_phone_number_number_empty;
	public static final int login_phone_number_unactivated_account;
	public static final int login_skip_hint_content;
	public static final int login_with = 2131691258;
	public static final int login_with_facebook_failed;
	public static final int logout_facebook_account_fail;
	public static final int logout_fail;
	public static final int looks_phone_number_content;
	public static final int low_rates_country_descript = 2131691263;
	public static final int main_find = 2131691264;
	public static final int main_find_call_record = 2131691265;
	public static final int main_find_conference_call = 2131691266;
	public static final int main_first_dialog_find;
	public static final int main_first_dialog_find_text;
	public static final int main_first_dialog_reject = 2131691269;
	public static final int main_first_dialog_reject_text = 2131691270;
	public static final int main_first_dialog_send_contacts = 2131691271;
	public static final int main_first_dialog_send_contacts_text = 2131691272;
	public static final int make_a_call = 2131691273;
	public static final int male;
	public static final int manage_autorenew_close_hint = 2131691275;
	public static final int manage_autorenew_hint = 2131691276;
	public static final int manage_autorenew_title = 2131691277;
	public static final int manage_choose_number;
	public static final int manage_delete_fail;
	public static final int manage_delete_successfully;
	public static final int manage_reactive;
	public static final int manage_reactive_hint;
	public static final int manage_reactive_title;
	public static final int mandatory_upgrade_action_upgrade;
	public static final int mandatory_upgrade_content;
	public static final int mandatory_upgrade_title;
	public static final int mark_as_read;
	/**
	 * The mcv2 group is 22 consecutive fields with consecutive values, 2131691288 through
	 * 2131691309. A field added inside the group has no free number between its neighbours.
	 */
	public static final int mcv2_back_button_desc = 2131691288;
	public static final int mcv2_cc_is_off = 2131691289;
	public static final int mcv2_cc_is_on = 2131691290;
	public static final int mcv2_error_dialog_button = 2131691291;
	public static final int mcv2_ffwd_button_desc = 2131691292;
	public static final int mcv2_full_screen_button_desc = 2131691293;
	public static final int mcv2_launch_button_desc = 2131691294;
	public static final int mcv2_music_artist_unknown_text = 2131691295;
	public static final int mcv2_music_title_unknown_text = 2131691296;
	public static final int mcv2_next_button_desc = 2131691297;
	public static final int mcv2_non_music_title_unknown_text = 2131691298;
	public static final int mcv2_overflow_left_button_desc = 2131691299;
	public static final int mcv2_overflow_right_button_desc = 2131691300;
	public static final int mcv2_pause_button_desc = 2131691301;
	public static final int mcv2_play_button_desc = 2131691302;
	public static final int mcv2_playback_error_text = 2131691303;
	public static final int mcv2_previous_button_desc = 2131691304;
	public static final int mcv2_replay_button_desc = 2131691305;
	public static final int mcv2_rewind_button_desc = 2131691306;
	public static final int mcv2_seek_bar_desc = 2131691307;
	public static final int mcv2_settings_button_desc = 2131691308;
	public static final int mcv2_video_quality_button_desc = 2131691309;
	public static final int me;
	public static final int mediabrix_hint = 2131691311;
	public static final int mediabrix_loading_rewards = 2131691312;
	public static final int mediabrix_loading_views = 2131691313;
	public static final int mediabrix_redeem_reward_success;
	public static final int member_kicked_out;
	public static final int menu_1to1;
	public static final int menu_all_msg;
	public static final int menu_block;
	public static final int menu_call;
	public static final int menu_chage_mode_payment;
	public static final int menu_change_mode_free = 2131691321;
	public static final int menu_copy;
	public static final int menu_delete;
	public static final int menu_delete_block = 2131691324;
	public static final int menu_edit_name;
	public static final int menu_forward;
	public static final int menu_has_bought_product;
	public static final int menu_kickoff;
	public static final int menu_msg;
	public static final int menu_purchase_product;
	public static final int menu_recall;
	public static final int menu_talk;
	public static final int message_at_title = 2131691333;
	public static final int message_chat_recent_hint;
	public static final int message_compose_elrania_broadcast;
	public static final int message_compose_elrania_group;
	public static final int message_compose_elrania_tip;
	public static final int message_compose_group_no_select_user;
	public static final int message_compose_sms_broadcast;
	public static final int message_compose_sms_btn = 2131691340;
	public static final int message_compose_sms_group;
	public static final int message_compose_sms_tip = 2131691342;
	public static final int message_content;
	public static final int message_content_contact;
	public static final int message_content_contact_get;
	public static final int message_content_contact_send;
	public static final int message_content_image;
	public static final int message_content_image_get;
	public static final int message_content_image_send;
	public static final int message_content_location;
	public static final int message_content_location_get;
	public static final int message_content_location_send;
	public static final int message_content_video;
	public static final int message_content_video_get;
	public static final int message_content_video_send;
	public static final int message_content_voice;
	public static final int message_content_voice_get;
	public static final int message_content_voice_send;
	public static final int message_content_voicemail;
	public static final int message_content_voicemail_get;
	/**
	 * The five message_empty_page_text fields run 2131691361 to 2131691365 in name order. Their
	 * numeric suffix and their id rise together.
	 */
	public static final int message_empty_page_text1 = 2131691361;
	public static final int message_empty_page_text2 = 2131691362;
	public static final int message_empty_page_text3 = 2131691363;
	public static final int message_empty_page_text4 = 2131691364;
	public static final int message_empty_page_text5 = 2131691365;
	public static final int message_favorite_empty_add_tip = 2131691366;
	public static final int message_favorite_empty_tip = 2131691367;
	public static final int message_forward_failed;
	public static final int message_forward_unsupport;
	public static final int message_forward_unsupport_pstn;
	public static final int message_list_search_without_key_cn;
	public static final int message_list_search_without_key_en;
	public static final int message_list_search_without_key_hk_tw;
	public static final int message_time;
	public static final int message_type_contact;
	public static final int message_type_image;
	public static final int message_type_map;
	public static final int message_type_video;
	public static final int message_type_voice;
	public static final int message_type_voicemail;
	public static final int message_warning_incall_video;
	public static final int message_warning_incall_voice = 2131691382;
	public static final int messages_add_friends_title;
	public static final int messages_chat_block_hint;
	public static final int messages_chat_call_report = 2131691385;
	public static final int messages_chat_capture_video_size_limit_tip;
	public static final int messages_chat_choose_exist;
	public static final int messages_chat_choose_photo_new;
	public static final int messages_chat_choose_photo_send = 2131691389;
	public static final int messages_chat_choose_photos_max = 2131691390;
	public static final int messages_chat_choose_photos_send = 2131691391;
	public static final int messages_chat_choose_video_new;
	public static final int messages_chat_edit_select_all = 2131691393;
	public static final int messages_chat_edit_unselect_all = 2131691394;
	public static final int messages_chat_facebook_first_msg;
	public static final int messages_chat_group_status_person;
	public static final int messages_chat_incall;
	public static final int messages_chat_location_direction;
	public static final int messages_chat_location_gps;
	public static final int messages_chat_location_position;
	public static final int messages_chat_look_image_of = 2131691401;
	public static final int messages_chat_look_image_save;
	public static final int messages_chat_look_image_seeall = 2131691403;
	public static final int messages_chat_menu_add = 2131691404;
	public static final int messages_chat_menu_delete;
	public static final int messages_chat_menu_edit = 2131691406;
	public static final int messages_chat_menu_forward;
	public static final int messages_chat_menu_notification = 2131691408;
	public static final int messages_chat_menu_search = 2131691409;
	public static final int messages_chat_menu_setting = 2131691410;
	public static final int messages_chat_menu_setting_apply = 2131691411;
	public static final int messages_chat_menu_setting_apply_dialog_text;
	public static final int messages_chat_menu_setting_bg = 2131691413;
	public static final int messages_chat_menu_setting_bg_dialog_failed_text;
	public static final int messages_chat_menu_setting_bg_dialog_text;
	public static final int messages_chat_menu_setting_bg_text = 2131691416;
	public static final int messages_chat_menu_setting_fontsize;
	public static final int messages_chat_menu_setting_fontsize_large;
	public static final int messages_chat_menu_setting_fontsize_middle;
	public static final int messages_chat_menu_setting_fontsize_normal;
	public static final int messages_chat_menu_setting_fontsize_set = 2131691421;
	public static final int messages_chat_menu_setting_landscaping = 2131691422;
	public static final int messages_chat_menu_setting_landscaping_set = 2131691423;
	public static final int messages_chat_offline_time_title = 2131691424;
	public static final int messages_chat_pop_call_text = 2131691425;
	public static final int messages_chat_pop_call_voice_text = 2131691426;
	public static final int messages_chat_pop_menu_text = 2131691427;
	public static final int messages_chat_pop_more_tools_text = 2131691428;
	public static final int messages_chat_pop_push_text = 2131691429;
	public static final int messages_chat_read_time;
	public static final int messages_chat_send_damaged_media_oom_tip;
	public static final int messages_chat_send_large_media_oom_tip;
	public static final int messages_chat_send_large_video_limit_tip;
	public static final int messages_chat_text_copyed;
	public static final int messages_chat_toggle_voice_on = 2131691436;
	public static final int messages_chat_tools_more_contact = 2131691437;
	public static final int messages_chat_tools_more_location = 2131691438;
	public static final int messages_chat_tools_more_photo = 2131691439;
	public static final int messages_chat_tools_more_video = 2131691440;
	public static final int messages_chat_tools_voice;
	public static final int messages_chat_tools_voice_cancel;
	public static final int messages_chat_tools_voice_release_cancel;
	public static final int messages_chat_tools_voice_release_stop;
	public static final int messages_chat_tools_voice_stop;
	public static final int messages_chat_typing_info;
	public static final int messages_chat_unblock_hint;
	public static final int messages_chat_unknown_call_warning_text;
	public static final int messages_chat_unknown_call_warning_title;
	public static final int messages_chat_unknown_hint;
	public static final int messages_chat_unknown_hint_add_friend;
	public static final int messages_chat_unknown_hint_num;
	public static final int messages_chat_unknown_tlak_warning_btn_add;
	public static final int messages_chat_unknown_tlak_warning_text;
	public static final int messages_chat_unknown_tlak_warning_title;
	public static final int messages_chat_unknown_voice_warning_text;
	public static final int messages_chat_unknown_voice_warning_title;
	public static final int messages_chat_unload_hint;
	public static final int messages_chat_unread_hint;
	public static final int messages_chat_voice_error;
	public static final int messages_chat_voice_mic_bottom;
	public static final int messages_chat_voice_mic_bottom_listening;
	public static final int messages_chat_voice_mic_bottom_listening_group;
	public static final int messages_chat_voice_mic_title;
	public static final int messages_chat_voice_mic_title_cancel;
	public static final int messages_chat_voice_mic_title_release;
	public static final int messages_chat_voice_mic_title_release_cancel;
	public static final int messages_chat_voice_preparing;
	public static final int messages_chat_voice_too_short;
	/**
	 * messages_compose_all_info_title is 2131691470, which is 2131691436 + 34. That matches
	 * messages_chat_toggle_voice_on 34 fields earlier, across the chat tool and voice fields in
	 * between.
	 */
	public static final int messages_compose_all_info_title = 2131691470;
	public static final int messages_compose_top_title_text = 2131691471;
	public static final int messages_connect_connecting;
	public static final int messages_connect_disconnect;
	public static final int messages_delete_dialog_content;
	public static final int messages_delete_dialog_title;
	public static final int messages_facebook_chat_disconnect_hint = 2131691477;
	public static final int messages_facebook_chat_disconnect_hint_ok = 2131691478;
	public static final int messages_facebook_chat_disconnect_status = 2131691479;
	public static final int messages_first_note = 2131691480;
	public static final int messages_first_note_text = 2131691481;
	public static final int messages_first_tips = 2131691482;
	public static final int messages_first_tips_one = 2131691483;
	public static final int messages_first_tips_three = 2131691484;
	public static final int messages_first_tips_two = 2131691485;
	public static final int messages_forward_maximum_toast;
	public static final int messages_forward_title = 2131691487;
	public static final int messages_group_add_error;
	public static final int messages_group_chat_infolist_invite = 2131691489;
	public static final int messages_group_chat_infolist_title;
	public static final int messages_join_elrania_to_followers;
	public static final int messages_join_elrania_to_followers_facebook;
	public static final int messages_leave_voice_dialog_group_text;
	public static final int messages_leave_voice_dialog_group_text_other_group;
	public static final int messages_leave_voice_dialog_group_text_recording;
	public static final int messages_leave_voice_dialog_group_text_your_group;
	public static final int messages_leave_voice_dialog_recording_other_group;
	public static final int messages_leave_voice_dialog_recording_your_group;
	public static final int messages_leave_voice_dialog_text;
	public static final int messages_leave_voice_dialog_text_recording;
	public static final int messages_leave_voice_dialog_title;
	public static final int messages_send_contact_title = 2131691502;
	public static final int messages_try_walkie_talkie_dialog_text = 2131691503;
	public static final int messages_try_walkie_talkie_dialog_title = 2131691504;
	public static final int messages_walkie_talkie_cant_play_dataempty = 2131691505;
	public static final int messages_walkie_talkie_cant_play_in_call;
	public static final int messages_walkie_talkie_cant_play_in_regularcall;
	public static final int messages_walkie_talkie_cant_play_listening_realtime;
	public static final int messages_walkie_talkie_cant_play_otherspeaking;
	public static final int messages_walkie_talkie_cant_push_to_talk_cause_in_call;
	public static final int messages_walkie_talkie_cant_start_talk;
	public static final int messages_walkie_talkie_dialog_broadcast_in_name_group;
	public static final int messages_walkie_talkie_dialog_broadcast_in_others_group;
	public static final int messages_walkie_talkie_dialog_broadcast_in_your_group;
	public static final int messages_walkie_talkie_dialog_text;
	public static final int messages_walkie_talkie_dialog_text_speak;
	public static final int messages_walkie_talkie_dialog_text_speak_to;
	public static final int messages_walkie_talkie_dialog_title;
	public static final int messages_walkie_talkie_dialog_title_group;
	public static final int messages_walkie_talkie_dialog_you_broadcast_in_name_group;
	public static final int messages_walkie_talkie_dialog_you_broadcast_in_other_group;
	/**
	 * This field closes the walkie-talkie group at 2131691522. That is 2131691505 + 17, where
	 * 2131691505 is messages_walkie_talkie_cant_play_dataempty 17 fields above.
	 */
	public static final int messages_walkie_talkie_dialog_you_broadcast_in_your_group = 2131691522;
	public static final int messages_walkie_talkie_push_to_talk_interrupt;
	public static final int messages_walkie_talkie_reached_playing_limit;
	public static final int messenger_send_button_text = 2131691525;
	public static final int mexico_phone_number_not_startwith_1;
	public static final int min_y = 2131691527;
	public static final int missed = 2131691528;
	public static final int missing_credits_claim;
	public static final int missing_credits_claim_aarki;
	public static final int missing_credits_claim_link = 2131691531;
	public static final int missing_credits_claim_nativex;
	public static final int missing_credits_claim_sponsorpay;
	public static final int missing_credits_claim_supersonic;
	public static final int mms_reply_picture;
	public static final int modify_password;
	public static final int modify_password_failed;
	public static final int modify_password_success;
	public static final int money_symbol = 2131691539;
	public static final int month = 2131691540;
	public static final int month_m;
	public static final int monthly_private_number_active_condition;
	public static final int more = 2131691543;
	public static final int more_about = 2131691544;
	public static final int more_about_all = 2131691545;
	public static final int more_about_copyright;
	public static final int more_about_copyright_end;
	public static final int more_about_title = 2131691548;
	public static final int more_about_version;
	public static final int more_about_web;
	public static final int more_account_settings = 2131691551;
	public static final int more_backup = 2131691552;
	public static final int more_backup_backup_chat_history;
	public static final int more_backup_backup_chat_history_content = 2131691554;
	public static final int more_backup_backup_chat_history_tip = 2131691555;
	public static final int more_backup_backup_content = 2131691556;
	public static final int more_backup_backup_item = 2131691557;
	public static final int more_backup_backup_tip = 2131691558;
	public static final int more_backup_backup_total_size = 2131691559;
	public static final int more_backup_can_not_backup_or_restore_in_call;
	public static final int more_backup_cancel_backup_dialog_message;
	public static final int more_backup_cancel_restore_dialog_message;
	public static final int more_backup_confirm_backup_dialog_message;
	public static final int more_backup_confirm_restore_dialog_message;
	public static final int more_backup_delete_dialog_message;
	public static final int more_backup_delete_dialog_message_1;
	public static final int more_backup_delete_dialog_message_2;
	public static final int more_backup_download_complete;
	public static final int more_backup_download_notify;
	public static final int more_backup_erase_item = 2131691570;
	public static final int more_backup_erase_tip = 2131691571;
	public static final int more_backup_max_file_size;
	public static final int more_backup_network_error;
	public static final int more_backup_network_not_wifi_backup;
	public static final int more_backup_network_not_wifi_restore;
	public static final int more_backup_no_data_notify;
	public static final int more_backup_no_free_disk_size;
	/**
	 * more_backup_note, note1 and note2 hold 2131691578, 2131691579 and 2131691580. The numbered
	 * suffix follows the same one-per-field order as the ids.
	 */
	public static final int more_backup_note = 2131691578;
	public static final int more_backup_note1 = 2131691579;
	public static final int more_backup_note2 = 2131691580;
	public static final int more_backup_note3;
	public static final int more_backup_notify_setup_password;
	public static final int more_backup_notify_setup_password_text = 2131691583;
	public static final int more_backup_recent_backup;
	public static final int more_backup_recent_restore;
	public static final int more_backup_restore_chat_history;
	public static final int more_backup_restore_chat_history_contect;
	public static final int more_backup_restore_chat_history_tip;
	public static final int more_backup_restore_delete;
	public static final int more_backup_restore_error;
	public static final int more_backup_restore_item = 2131691591;
	public static final int more_backup_restore_item_restore_life;
	public static final int more_backup_restore_item_restore_name;
	public static final int more_backup_restore_no_history = 2131691594;
	public static final int more_backup_restore_restart = 2131691595;
	public static final int more_backup_restore_tip = 2131691596;
	public static final int more_backup_unzip_error;
	public static final int more_backup_upload_complete;
	public static final int more_backup_upload_notify;
	public static final int more_bind_email_content;
	public static final int more_bind_first_add;
	public static final int more_bind_first_primary = 2131691602;
	public static final int more_bind_first_second = 2131691603;
	public static final int more_bind_first_tip = 2131691604;
	public static final int more_bind_first_title = 2131691605;
	public static final int more_call_records = 2131691606;
	public static final int more_call_settings_callback_tip;
	public static final int more_call_settings_callback_tip_help;
	public static final int more_call_settings_callerid = 2131691609;
	public static final int more_call_settings_calltype = 2131691610;
	public static final int more_call_settings_learn = 2131691611;
	public static final int more_call_settings_localDialin_tip;
	public static final int more_call_settings_setup_voicemail = 2131691613;
	public static final int more_call_settings_title;
	public static final int more_call_type_call_back;
	public static final int more_call_type_internet_call = 2131691616;
	public static final int more_call_type_local_dialin;
	public static final int more_calling_rates = 2131691618;
	/**
	 * more_change_email_address is 2131691619, which is 2131691199 + 420. That is the 420 fields
	 * after kiip_no_more_reward, so the one-per-field rule holds from the first assigned value
	 * here to the last.
	 */
	public static final int more_change_email_address = 2131691619;
	public static final int more_change_facebook_account;
}
