package app.resources;

/**
 * String resource identifiers.
 */
public final class StringIds {
  /**
   * Bad_cpu has the lowest value in the class, 2131689472, and the other assigned values count up
   * from it. Each assigned field initialised with a literal is a compile-time constant under Java
   * rules. Classes that read it get the number copied into them at compile time. If a value here
   * changes, every class that uses it must be recompiled, or it keeps the old number.
   */
  public static final int Bad_cpu = 2131689472;
  /**
   * 2131689473 is exactly one above Bad_cpu, because neighbouring names that are both assigned and
   * adjacent differ by one.
   */
  public static final int Bad_cpu_tittle = 2131689473;
  public static final int Cancle_call;
  public static final int Continue_call;
  public static final int Facebook_info_lastest;
  /**
   * Worked offset: Initialize_data is 2131689477, which is Bad_cpu + 5. It is also the sixth
   * field, at index 5 counting Bad_cpu as 0. Up to app_id, a field's value minus 2131689472 equals
   * its index in the declaration order.
   */
  public static final int Initialize_data = 2131689477;
  public static final int MediaControlView_ad_remaining_time = 2131689478;
  public static final int MediaControlView_ad_skip_wait_time = 2131689479;
  public static final int MediaControlView_ad_text = 2131689480;
  public static final int MediaControlView_audio_track_none_text = 2131689481;
  public static final int MediaControlView_audio_track_number_text = 2131689482;
  public static final int MediaControlView_audio_track_text = 2131689483;
  public static final int MediaControlView_custom_playback_speed_text = 2131689484;
  public static final int MediaControlView_playback_speed_normal = 2131689485;
  public static final int MediaControlView_playback_speed_text = 2131689486;
  public static final int MediaControlView_subtitle_off_text = 2131689487;
  public static final int MediaControlView_subtitle_track_number_and_lang_text = 2131689488;
  public static final int MediaControlView_subtitle_track_number_text = 2131689489;
  public static final int MediaControlView_time_placeholder = 2131689490;
  public static final int MediaControlView_video_quality_auto_text = 2131689491;
  public static final int Search_no_result = 2131689492;
  /**
   * Worked offset: abc_action_bar_home_description is 2131689493, which is Bad_cpu + 21. It is the
   * field at index 21, the first lowercase name after the capitalised block.
   */
  public static final int abc_action_bar_home_description = 2131689493;
  public static final int abc_action_bar_up_description = 2131689494;
  public static final int abc_action_menu_overflow_description = 2131689495;
  public static final int abc_action_mode_done = 2131689496;
  public static final int abc_activity_chooser_view_see_all = 2131689497;
  public static final int abc_activitychooserview_choose_application = 2131689498;
  public static final int abc_capital_off = 2131689499;
  public static final int abc_capital_on = 2131689500;
  public static final int abc_menu_alt_shortcut_label = 2131689501;
  public static final int abc_menu_ctrl_shortcut_label = 2131689502;
  public static final int abc_menu_delete_shortcut_label = 2131689503;
  public static final int abc_menu_enter_shortcut_label = 2131689504;
  public static final int abc_menu_function_shortcut_label = 2131689505;
  public static final int abc_menu_meta_shortcut_label = 2131689506;
  public static final int abc_menu_shift_shortcut_label = 2131689507;
  public static final int abc_menu_space_shortcut_label = 2131689508;
  public static final int abc_menu_sym_shortcut_label = 2131689509;
  public static final int abc_prepend_shortcut_label = 2131689510;
  public static final int abc_search_hint = 2131689511;
  public static final int abc_searchview_description_clear = 2131689512;
  public static final int abc_searchview_description_query = 2131689513;
  public static final int abc_searchview_description_search = 2131689514;
  public static final int abc_searchview_description_submit = 2131689515;
  public static final int abc_searchview_description_voice = 2131689516;
  public static final int abc_shareactionprovider_share_with = 2131689517;
  public static final int abc_shareactionprovider_share_with_application = 2131689518;
  public static final int abc_toolbar_collapse_description = 2131689519;
  /**
   * Worked offset: about is 2131689520, which is Bad_cpu + 48, and it is the field at index 48.
   * The rule of value equal to base plus index still holds at this point.
   */
  public static final int about = 2131689520;
  public static final int accept = 2131689521;
  public static final int access_code_warning_no_code_text1;
  public static final int access_code_warning_no_code_time_text1;
  public static final int access_code_warning_no_code_time_text2;
  public static final int access_code_warning_no_code_title;
  public static final int access_code_warning_wrong_code_text1;
  public static final int access_code_warning_wrong_code_time_text1;
  public static final int access_code_warning_wrong_code_time_text2;
  public static final int access_code_warning_wrong_code_title;
  public static final int access_code_wrong;
  public static final int activate_account_exist_email;
  public static final int activate_account_exist_facebook;
  public static final int activate_account_exist_phone;
  public static final int activate_code_limit;
  public static final int activate_no_accesscode_enter_prompt_content;
  public static final int activate_now;
  public static final int activate_now_btn;
  /**
   * Worked offset: activate_wrong_access_code_content is 2131689538, which is Bad_cpu + 66,
   * matching its index of 66.
   */
  public static final int activate_wrong_access_code_content = 2131689538;
  public static final int activated_account_elrania_id = 2131689539;
  public static final int activated_account_elrania_name = 2131689540;
  public static final int activated_account_elrania_name_unset;
  public static final int activation_failed_promot_content;
  public static final int activation_failed_title;
  public static final int ad_free;
  public static final int ad_get_credits;
  public static final int ad_remove_desc = 2131689546;
  public static final int ad_remove_hint_1;
  public static final int ad_remove_hint_2;
  public static final int ad_remove_low_balance;
  public static final int ad_remove_price = 2131689550;
  public static final int ad_remove_success;
  public static final int ad_remove_title;
  public static final int ad_removing;
  public static final int add;
  public static final int add_custom_lable = 2131689555;
  public static final int add_follow_message;
  public static final int add_follow_title;
  public static final int add_friend_phone = 2131689558;
  public static final int add_friend_when_receive_call;
  public static final int add_member_count;
  public static final int add_members = 2131689561;
  public static final int add_members_to_group;
  /**
   * add_name_notice is 2131689563 and add_name_title is 2131689564. Names that sort next to each
   * other receive consecutive values when both are assigned.
   */
  public static final int add_name_notice = 2131689563;
  public static final int add_name_title = 2131689564;
  public static final int add_to_contact;
  public static final int add_to_group_by_member_invite = 2131689566;
  public static final int add_to_group_by_owner;
  public static final int add_to_ignore_list_prmopt_default;
  public static final int add_to_ignore_list_prompt;
  public static final int added;
  public static final int advanced_settings = 2131689571;
  public static final int agree = 2131689572;
  public static final int alert = 2131689573;
  public static final int all = 2131689574;
  public static final int all_history = 2131689575;
  public static final int androidx_startup = 2131689576;
  public static final int anonymous;
  public static final int anonymous_callers;
  /**
   * From here the values run one ahead of the declaration position. app_id is 2131689580, which is
   * 108 above Bad_cpu, but it is the 107th field after Bad_cpu. androidx_startup is 2131689576,
   * three fields earlier, yet app_id is four above it. Position-based arithmetic fitted up to this
   * point and does not fit past it.
   */
  public static final int app_id = 2131689580;
  public static final int app_killed_dialog_text = 2131689581;
  public static final int app_name;
  public static final int app_name_coverme;
  public static final int app_name_dingcredit;
  public static final int app_name_elrania;
  public static final int app_name_godap;
  public static final int app_name_skyvpn;
  public static final int app_name_talku;
  public static final int app_name_telos;
  public static final int application_updates = 2131689590;
  public static final int applovin_list_item_image_description = 2131689591;
  public static final int apply_moving_content = 2131689592;
  public static final int apply_moving_note = 2131689593;
  public static final int apply_moving_title = 2131689594;
  public static final int apply_number_entrance_us_ca;
  public static final int apply_number_uk_search_hint;
  public static final int apply_phone_number_not_matched_tip;
  public static final int apply_private_phone_must_bind = 2131689598;
  public static final int argentina_phone_number_not_startwith_9;
  public static final int auto_delete_descript = 2131689600;
  public static final int auto_download_on_3g = 2131689601;
  public static final int auto_download_on_3g_descript = 2131689602;
  public static final int auto_download_video_3g_descript = 2131689603;
  public static final int auto_renewed = 2131689604;
  public static final int auto_save_incoming_media = 2131689605;
  public static final int auto_save_incoming_media_descript = 2131689606;
  public static final int back;
  public static final int back_button;
  public static final int badge_max_num;
  public static final int belgium;
  /**
   * bind_area_phone_warning_area_null is 2131689611 and bind_area_phone_warning_null is
   * 2131689612. The longer name sorts first because "area" comes before "null", and it therefore
   * gets the lower value.
   */
  public static final int bind_area_phone_warning_area_null = 2131689611;
  public static final int bind_area_phone_warning_null = 2131689612;
  public static final int bind_email_access_code_content;
  public static final int bind_email_alreay_content = 2131689614;
  public static final int bind_email_alreay_remove = 2131689615;
  public static final int bind_email_alreay_replace;
  public static final int bind_email_email_verification_content;
  public static final int bind_email_email_verification_title;
  public static final int bind_email_enter_email;
  public static final int bind_email_enter_name;
  public static final int bind_email_enter_the_correct_access_code;
  public static final int bind_email_invalid_email;
  public static final int bind_email_no_access_code;
  public static final int bind_email_no_access_code_content = 2131689624;
  public static final int bind_email_no_access_code_content1;
  public static final int bind_email_no_access_code_resend;
  public static final int bind_email_no_access_code_titile;
  public static final int bind_email_ok_content;
  public static final int bind_email_ok_invite;
  public static final int bind_email_ok_title;
  public static final int bind_email_resend_code_confirm;
  public static final int bind_email_sending_verification_email;
  public static final int bind_email_why_back_content;
  public static final int bind_email_wrong_access_code;
  public static final int bind_email_your_email_address;
  public static final int bind_email_your_name;
  public static final int bind_phone_facebook_text1 = 2131689637;
  public static final int bind_phone_facebook_text2 = 2131689638;
  public static final int bind_phone_hint_area_code = 2131689639;
  public static final int bind_phone_hint_area_number = 2131689640;
  public static final int bind_phone_hint_number = 2131689641;
  public static final int bind_phone_no_access_code;
  public static final int bind_phone_or = 2131689643;
  public static final int bind_phone_skip = 2131689644;
  public static final int bind_phone_warning_already_been_text;
  public static final int bind_phone_warning_country_code_text1 = 2131689646;
  public static final int bind_phone_warning_g20_text1;
  public static final int bind_phone_warning_g20_title = 2131689648;
  public static final int bind_phone_warning_invalid_text;
  public static final int bind_phone_warning_more_times = 2131689650;
  public static final int bind_phone_warning_small_wrong_text = 2131689651;
  public static final int bind_phone_warning_tip_text1;
  public static final int bind_phone_warning_tip_text2;
  public static final int bind_phone_warning_tip_text3;
  public static final int bind_phone_warning_tip_text_first;
  public static final int bind_phone_warning_verification_text1;
  public static final int bind_phone_warning_verification_text2;
  public static final int bind_phone_warning_verification_title;
  public static final int bind_phone_warning_wrong_text = 2131689659;
  public static final int bind_phone_warning_wrong_title;
  public static final int bind_phone_wrong_access_code;
  public static final int bind_same_phone_times_reach_max;
  public static final int bind_same_phone_times_reach_max_activate_now = 2131689664;
  public static final int binding_facebook_id_not_equal_current_facebookid;
  public static final int block_contact;
  public static final int block_friend;
  public static final int block_friend_alert_dialog_content;
  public static final int block_number;
  public static final int blocked_call_from;
  public static final int blocked_call_to;
  public static final int blocked_messages;
  public static final int blocked_messages_clear_messages;
  public static final int blocked_messages_clear_messages_tip;
  public static final int blocked_messages_get_all;
  public static final int blocked_messages_retrieve_low_balance_tip;
  public static final int blocked_messages_retrieve_note = 2131689677;
  public static final int blocked_messages_retrieve_tip;
  public static final int blocked_messages_retrieve_title;
  public static final int blocked_sensitive_sms_extend_tip;
  public static final int blocked_sensitive_sms_extend_tip_link;
  public static final int blocked_sensitive_sms_lock_phone_number;
  public static final int blocked_sensitive_sms_lock_phone_number_tip;
  public static final int blocked_sensitive_sms_lock_phone_number_tip_saved;
  public static final int blocked_sensitive_sms_renew_phone_by_year_tip;
  public static final int blocked_users = 2131689686;
  public static final int bluetooth_headset_is_on;
  public static final int bonus_m = 2131689688;
  /**
   * The value skips one here. bonus_m is 2131689688 and broadcast is 2131689690, so no assigned
   * field in this class holds 2131689689. Code that steps from one id to the next by adding 1
   * would land on a value that no field here holds.
   */
  public static final int broadcast = 2131689690;
  public static final int broadcast_create_tip;
  public static final int broadcast_list;
  public static final int broadcast_sms_tip;
  public static final int btn_continue;
  public static final int c_call_1;
  public static final int c_call_2;
  public static final int c_call_3;
  public static final int c_call_4 = 2131689698;
  public static final int call;
  public static final int call_add = 2131689700;
  public static final int call_add_friend_to_call;
  public static final int call_answering;
  public static final int call_as_a_listener_alert;
  public static final int call_bad_quality_hint = 2131689704;
  public static final int call_busy;
  public static final int call_button_addtogroupcall;
  public static final int call_button_answeraddtocurrentcall;
  public static final int call_button_endcurrentcallanswer;
  public static final int call_button_ignore;
  public static final int call_call_failed;
  public static final int call_call_inprogress_alert_when_new_call;
  public static final int call_callee_number;
  public static final int call_caller_number;
  public static final int call_calling;
  public static final int call_cannot_delete_group_when_in_call;
  public static final int call_contacts = 2131689716;
  public static final int call_disconnected;
  public static final int call_end_group_call;
  public static final int call_end_group_call_confirm;
  public static final int call_error_occured;
  public static final int call_error_occurred_email_subject;
  public static final int call_error_occurred_magicjack_detail;
  public static final int call_error_occurred_suggest_reboot_detail;
  public static final int call_fail_to_join_call;
  public static final int call_failed;
  public static final int call_failed_balance_not_enough;
  public static final int call_failed_calling_busy;
  public static final int call_failed_calling_not_answer;
  public static final int call_failed_invalid_number;
  public static final int call_failed_other;
  public static final int call_failed_sip_failed_cannot_reach;
  public static final int call_forward_notification;
  public static final int call_freecall_unavailable;
  public static final int call_freecall_unavailable_using_phone_call;
  public static final int call_group_call_control = 2131689736;
  public static final int call_history_blocked_calls;
  public static final int call_history_blocked_calls_record = 2131689738;
  public static final int call_history_recording_time;
  public static final int call_history_voicemail_time;
  public static final int call_ignore_addtocurrentcall_endandanswer;
  public static final int call_ignore_addtogroupcall;
  public static final int call_ignore_addtogroupcall_endandanswer;
  public static final int call_ignore_endandanswer;
  public static final int call_ignore_endandanswer_calling;
  public static final int call_in_another_call_hint;
  public static final int call_in_answer;
  public static final int call_in_end = 2131689748;
  public static final int call_in_pickup;
  public static final int call_keypad = 2131689750;
  public static final int call_keypad_hide = 2131689751;
  public static final int call_listen_only;
  public static final int call_menu_voicemail_transfer = 2131689753;
  public static final int call_message;
  public static final int call_msg_busy;
  public static final int call_msg_cancel;
  public static final int call_msg_declined;
  public static final int call_msg_end;
  public static final int call_msg_hint;
  public static final int call_msg_miss;
  public static final int call_msg_notanswer;
  public static final int call_msg_show;
  public static final int call_msg_start;
  public static final int call_mute = 2131689764;
  public static final int call_myself_content = 2131689765;
  public static final int call_myself_content_phone = 2131689766;
  public static final int call_new_call_not_allowed_when_have_incoming_call;
  public static final int call_no_one_in_the_call;
  public static final int call_on_call;
  public static final int call_out_end;
  public static final int call_promote_speaker_alert;
  public static final int call_promote_speaker_failed;
  /**
   * Consecutive values run unbroken from 2131689773 to 2131689776 through this block. Where a name
   * in the block has no assigned value, the next assigned name still reads one higher than the
   * assigned name two lines above plus one, e.g. call_quality_feedback_above_good_invite is
   * 2131689778.
   */
  public static final int call_quality_feedback_above_good = 2131689773;
  public static final int call_quality_feedback_above_good_app = 2131689774;
  public static final int call_quality_feedback_above_good_app_detail = 2131689775;
  public static final int call_quality_feedback_above_good_facebook = 2131689776;
  public static final int call_quality_feedback_above_good_facebook_detail;
  public static final int call_quality_feedback_above_good_invite = 2131689778;
  public static final int call_quality_feedback_above_good_invite_detail = 2131689779;
  public static final int call_quality_feedback_above_good_one_day;
  public static final int call_quality_feedback_above_good_title = 2131689781;
  public static final int call_quality_feedback_above_good_weixin = 2131689782;
  public static final int call_quality_feedback_above_good_weixin_detail;
  public static final int call_quality_feedback_bad = 2131689784;
  public static final int call_quality_feedback_bad_detail = 2131689785;
  public static final int call_quality_feedback_excellent = 2131689786;
  public static final int call_quality_feedback_excellent_detail = 2131689787;
  public static final int call_quality_feedback_good = 2131689788;
  public static final int call_quality_feedback_good_detail = 2131689789;
  public static final int call_quality_feedback_poor = 2131689790;
  public static final int call_quality_feedback_poor_detail = 2131689791;
  public static final int call_quality_feedback_title = 2131689792;
  public static final int call_quality_recommend_callback;
  public static final int call_quality_recommend_callback_choose;
  public static final int call_quality_recommend_din;
  public static final int call_quality_recommend_din_choose;
  public static final int call_rate_search = 2131689797;
  public static final int call_rate_tip_dialog_call_type = 2131689798;
  public static final int call_rates_unsupported_destination;
  public static final int call_reconnecting_failed;
  public static final int call_recording_cant_play_in_call;
  public static final int call_recording_cant_play_in_regularcall;
  public static final int call_recording_rate = 2131689804;
  public static final int call_recording_rate_tip = 2131689805;
  public static final int call_recording_renewal_failed_notification;
  public static final int call_recording_renewal_failed_secretary;
  public static final int call_recording_renewal_success_notification;
  public static final int call_recording_renewal_success_secretary;
  public static final int call_recording_will_renewal_notification;
  public static final int call_recording_will_renewal_secretary;
  public static final int call_recordings = 2131689812;
  public static final int call_recordings_dialog_disclaimer = 2131689813;
  /**
   * Another skip of one: call_recordings_dialog_disclaimer is 2131689813 and
   * call_recordings_expire_notify is 2131689815. Nothing shown in this class holds 2131689814.
   */
  public static final int call_recordings_expire_notify = 2131689815;
  public static final int call_recordings_no_data_how = 2131689816;
  public static final int call_recordings_no_data_listen = 2131689817;
  public static final int call_recordings_no_data_place = 2131689818;
  public static final int call_recordings_no_data_record = 2131689819;
  public static final int call_recordings_no_data_tap = 2131689820;
  public static final int call_recordings_processing;
  public static final int call_recordings_processing_push_ok = 2131689822;
  public static final int call_recordings_processing_timeout;
  public static final int call_recordings_push_expire;
  public static final int call_recordings_push_forward_ok;
  public static final int call_recordings_push_ready;
  public static final int call_records_aborted_call = 2131689827;
  /**
   * Another skip of one: call_records_aborted_call is 2131689827 and call_records_connection_fee
   * is 2131689829. No assigned field in this class holds 2131689828.
   */
  public static final int call_records_connection_fee = 2131689829;
  public static final int call_records_cost = 2131689830;
  public static final int call_records_duration = 2131689831;
  public static final int call_records_no = 2131689832;
  public static final int call_records_rate = 2131689833;
  public static final int call_records_starttime = 2131689834;
  public static final int call_regular_call;
  public static final int call_reqeust_speaker_nohost;
  /**
   * Every assigned field from call_setting_direct_connection_packet, 2131689837, to
   * call_status_wait_time, 2131689852, is consecutive. That is sixteen fields with sixteen values
   * and no skip.
   */
  public static final int call_setting_direct_connection_packet = 2131689837;
  public static final int call_setting_high_quality = 2131689838;
  public static final int call_setting_lossless_packet = 2131689839;
  public static final int call_setting_switch_server = 2131689840;
  public static final int call_setting_title = 2131689841;
  public static final int call_speaker = 2131689842;
  public static final int call_status_call_quality = 2131689843;
  public static final int call_status_cloud_node = 2131689844;
  public static final int call_status_cpu = 2131689845;
  public static final int call_status_overall_delay = 2131689846;
  public static final int call_status_packet_delivery = 2131689847;
  public static final int call_status_packet_loss = 2131689848;
  public static final int call_status_roundtrip = 2131689849;
  public static final int call_status_routepath = 2131689850;
  public static final int call_status_settings = 2131689851;
  public static final int call_status_wait_time = 2131689852;
  public static final int call_telephonycall_ongoing_alert;
  public static final int call_test = 2131689854;
  public static final int call_test_bad = 2131689855;
  public static final int call_test_btn_finish = 2131689856;
  public static final int call_test_btn_next;
  public static final int call_test_btn_retest = 2131689858;
  public static final int call_test_feedback_bad_detail = 2131689859;
  public static final int call_test_feedback_poor_detail = 2131689860;
  public static final int call_test_feedback_top_text = 2131689861;
  public static final int call_test_first_end_dialog_text;
  public static final int call_test_for_place_call_callback;
  public static final int call_test_for_place_call_choose_callback;
  public static final int call_test_for_place_call_choose_local_dial_in;
  public static final int call_test_for_place_call_due = 2131689866;
  public static final int call_test_for_place_call_help_link;
  public static final int call_test_for_place_call_internet;
  public static final int call_test_for_place_call_local;
  public static final int call_test_for_place_call_note = 2131689870;
  public static final int call_test_for_place_call_other;
  public static final int call_test_for_place_call_show = 2131689872;
  public static final int call_test_for_place_call_title = 2131689873;
  public static final int call_test_good = 2131689874;
  public static final int call_test_listen_bottom_text = 2131689875;
  public static final int call_test_listen_replay = 2131689876;
  public static final int call_test_listen_top_text = 2131689877;
  public static final int call_test_poor_network_condition_btn_call;
  public static final int call_test_poor_network_condition_content;
  public static final int call_test_poor_network_condition_title;
  public static final int call_test_record_bottom_text = 2131689881;
  public static final int call_test_record_repeat = 2131689882;
  public static final int call_test_record_top_text = 2131689883;
  public static final int call_test_repeat_test;
  public static final int call_test_result_bad_text;
  public static final int call_test_result_good_text;
  public static final int call_test_submit_dialog_text;
  public static final int call_test_submit_dialog_title;
  public static final int call_test_testing = 2131689889;
  public static final int call_test_top_text = 2131689890;
  public static final int call_text_not_free_secretary;
  public static final int call_text_not_free_tip;
  public static final int call_to;
  public static final int call_to_cancel;
  public static final int call_user_disconnected;
  public static final int call_want_to_speak = 2131689896;
  public static final int callback_dialog_detail;
  public static final int callback_phone_number_select_nobind_phone = 2131689898;
  public static final int callback_phone_number_select_one_bind_phone_setting_tip = 2131689899;
  public static final int callback_phone_number_select_setting_tip = 2131689900;
  public static final int callback_phone_number_select_tip;
  public static final int caller_id_setting_primary_elrania_number = 2131689902;
  public static final int callerid_anonymous = 2131689903;
  /**
   * callerid_bind_phone_text, 2131689904, has the highest value in the class. It is 432 above
   * Bad_cpu, so the span of assigned values covers 433 numbers.
   */
  public static final int callerid_bind_phone_text = 2131689904;
}
