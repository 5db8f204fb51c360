package app.resources;

/**
 * String resource identifiers.
 */
public class StringIds {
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
    /**
     * Every field from here through broadcast_list is a static final int set from a constant in
     * its own declaration, so each is a compile-time constant. The compiler copies the number into
     * every class that reads it. A class compiled against an older value keeps that value until it
     * is compiled again. These fields, unlike the names set in the static block below, can serve
     * as switch case labels and annotation values.
     */
    public static final int Cancle_call = 2131689474;
    /**
     * The names are public and are how other classes refer to each string. Renaming a field breaks
     * every use that still spells the old name, so each name, spelling included, stays exactly as
     * written. Cancle_call and Continue_call are 2131689474 and 2131689475.
     */
    public static final int Continue_call = 2131689475;
    /**
     * Ids are not consecutive across the whole list. Facebook_info_lastest is 2131689476, but the
     * next name below, access_code_warning_no_code_text1, is 2131689522, 46 higher. Adding 1 to an
     * id does not reliably give the id of the next name.
     */
    public static final int Facebook_info_lastest = 2131689476;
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
    /**
     * Names in this list are in character order, and every upper-case letter comes before every
     * lower-case one. That is why Cancle_call, Continue_call and Facebook_info_lastest come before
     * all the lower-case names. Values rise in that same order, so a name's place in the list and
     * the size of its value agree.
     */
    public static final int access_code_warning_no_code_text1 = 2131689522;
    /**
     * From access_code_warning_no_code_text1 to access_code_warning_wrong_code_title the ids have
     * no breaks: 2131689522 + 7 = 2131689529. Within such a run, each name's value is one more
     * than the name above it.
     */
    public static final int access_code_warning_no_code_time_text1 = 2131689523;
    public static final int access_code_warning_no_code_time_text2 = 2131689524;
    public static final int access_code_warning_no_code_title = 2131689525;
    public static final int access_code_warning_wrong_code_text1 = 2131689526;
    public static final int access_code_warning_wrong_code_time_text1 = 2131689527;
    public static final int access_code_warning_wrong_code_time_text2 = 2131689528;
    public static final int access_code_warning_wrong_code_title = 2131689529;
    public static final int access_code_wrong = 2131689530;
    /**
     * The three activate_account_exist_ ids are email, facebook and phone in name order,
     * 2131689531 to 2131689533. The values follow the alphabet of the suffix, not any other
     * ranking of the three.
     */
    public static final int activate_account_exist_email = 2131689531;
    public static final int activate_account_exist_facebook = 2131689532;
    public static final int activate_account_exist_phone = 2131689533;
    public static final int activate_code_limit = 2131689534;
    public static final int activate_no_accesscode_enter_prompt_content = 2131689535;
    public static final int activate_now = 2131689536;
    public static final int activate_now_btn = 2131689537;
  /**
   * Worked offset: activate_wrong_access_code_content is 2131689538, which is Bad_cpu + 66,
   * matching its index of 66.
   */
  public static final int activate_wrong_access_code_content = 2131689538;
  public static final int activated_account_elrania_id = 2131689539;
  public static final int activated_account_elrania_name = 2131689540;
    /**
     * activated_account_elrania_name_unset sorts after activate_now_btn because, at the first
     * point where they differ, '_' comes before 'd'. Its value, 2131689541, is 4 above
     * activate_now_btn's 2131689537.
     */
    public static final int activated_account_elrania_name_unset = 2131689541;
    public static final int activation_failed_promot_content = 2131689542;
    public static final int activation_failed_title = 2131689543;
    public static final int ad_free = 2131689544;
    public static final int ad_get_credits = 2131689545;
  public static final int ad_remove_desc = 2131689546;
    public static final int ad_remove_hint_1 = 2131689547;
    public static final int ad_remove_hint_2 = 2131689548;
    public static final int ad_remove_low_balance = 2131689549;
  public static final int ad_remove_price = 2131689550;
    public static final int ad_remove_success = 2131689551;
    public static final int ad_remove_title = 2131689552;
    public static final int ad_removing = 2131689553;
    /**
     * A name that is a prefix of another sorts first. add is 2131689554 and add_follow_message is
     * 2131689556, and the same holds for added further down.
     */
    public static final int add = 2131689554;
  public static final int add_custom_lable = 2131689555;
    public static final int add_follow_message = 2131689556;
    public static final int add_follow_title = 2131689557;
  public static final int add_friend_phone = 2131689558;
    public static final int add_friend_when_receive_call = 2131689559;
    public static final int add_member_count = 2131689560;
  public static final int add_members = 2131689561;
    public static final int add_members_to_group = 2131689562;
  /**
   * add_name_notice is 2131689563 and add_name_title is 2131689564. Names that sort next to each
   * other receive consecutive values when both are assigned.
   */
  public static final int add_name_notice = 2131689563;
  public static final int add_name_title = 2131689564;
    public static final int add_to_contact = 2131689565;
  public static final int add_to_group_by_member_invite = 2131689566;
    public static final int add_to_group_by_owner = 2131689567;
    public static final int add_to_ignore_list_prmopt_default = 2131689568;
    public static final int add_to_ignore_list_prompt = 2131689569;
    public static final int added = 2131689570;
  public static final int advanced_settings = 2131689571;
  public static final int agree = 2131689572;
  public static final int alert = 2131689573;
  public static final int all = 2131689574;
  public static final int all_history = 2131689575;
  public static final int androidx_startup = 2131689576;
    /**
     * anonymous (2131689577) and anonymous_callers (2131689578) are two separate ids. Code that
     * shows one does not get the other.
     */
    public static final int anonymous = 2131689577;
    public static final int anonymous_callers = 2131689578;
  /**
   * From here the values run one ahead of the declaration position. app_id is 2131689580, which is
   * 108 above Bad_cpu, but it is the 107th field after Bad_cpu. androidx_startup is 2131689576,
   * three fields earlier, yet app_id is four above it. Position-based arithmetic fitted up to this
   * point and does not fit past it.
   */
  public static final int app_id = 2131689580;
  public static final int app_killed_dialog_text = 2131689581;
    /**
     * The eight app_name ids, app_name and its seven suffixed forms, are consecutive from
     * 2131689582 to 2131689589. Each is its own id; this class holds no rule for choosing among
     * them.
     */
    public static final int app_name = 2131689582;
    public static final int app_name_coverme = 2131689583;
    public static final int app_name_dingcredit = 2131689584;
    public static final int app_name_elrania = 2131689585;
    public static final int app_name_godap = 2131689586;
    public static final int app_name_skyvpn = 2131689587;
    public static final int app_name_talku = 2131689588;
    public static final int app_name_telos = 2131689589;
  public static final int application_updates = 2131689590;
  public static final int applovin_list_item_image_description = 2131689591;
  public static final int apply_moving_content = 2131689592;
  public static final int apply_moving_note = 2131689593;
  public static final int apply_moving_title = 2131689594;
    public static final int apply_number_entrance_us_ca = 2131689595;
    public static final int apply_number_uk_search_hint = 2131689596;
    public static final int apply_phone_number_not_matched_tip = 2131689597;
  public static final int apply_private_phone_must_bind = 2131689598;
    /**
     * The 9 in this name is part of the name only. The field's value is 2131689599, a resource id.
     */
    public static final int argentina_phone_number_not_startwith_9 = 2131689599;
  public static final int auto_delete_descript = 2131689600;
  public static final int auto_download_on_3g = 2131689601;
  public static final int auto_download_on_3g_descript = 2131689602;
  public static final int auto_download_video_3g_descript = 2131689603;
  public static final int auto_renewed = 2131689604;
  public static final int auto_save_incoming_media = 2131689605;
  public static final int auto_save_incoming_media_descript = 2131689606;
    public static final int back = 2131689607;
    public static final int back_button = 2131689608;
    /**
     * Despite the name, this value is a string id, 2131689609, not a maximum count. Comparing a
     * number against it gives no meaningful result.
     */
    public static final int badge_max_num = 2131689609;
    public static final int belgium = 2131689610;
  /**
   * bind_area_phone_warning_area_null is 2131689611 and bind_area_phone_warning_null is
   * 2131689612. The longer name sorts first because "area" comes before "null", and it therefore
   * gets the lower value.
   */
  public static final int bind_area_phone_warning_area_null = 2131689611;
  public static final int bind_area_phone_warning_null = 2131689612;
    /**
     * The bind_email_ ids run from 2131689613 to 2131689636 but skip values within that span. For
     * example, bind_email_access_code_content is 2131689613 while the next,
     * bind_email_alreay_replace, is 2131689616.
     */
    public static final int bind_email_access_code_content = 2131689613;
  public static final int bind_email_alreay_content = 2131689614;
  public static final int bind_email_alreay_remove = 2131689615;
    public static final int bind_email_alreay_replace = 2131689616;
    public static final int bind_email_email_verification_content = 2131689617;
    public static final int bind_email_email_verification_title = 2131689618;
    public static final int bind_email_enter_email = 2131689619;
    public static final int bind_email_enter_name = 2131689620;
    public static final int bind_email_enter_the_correct_access_code = 2131689621;
    public static final int bind_email_invalid_email = 2131689622;
    public static final int bind_email_no_access_code = 2131689623;
  public static final int bind_email_no_access_code_content = 2131689624;
    public static final int bind_email_no_access_code_content1 = 2131689625;
    public static final int bind_email_no_access_code_resend = 2131689626;
    public static final int bind_email_no_access_code_titile = 2131689627;
    public static final int bind_email_ok_content = 2131689628;
    public static final int bind_email_ok_invite = 2131689629;
    public static final int bind_email_ok_title = 2131689630;
    public static final int bind_email_resend_code_confirm = 2131689631;
    public static final int bind_email_sending_verification_email = 2131689632;
    public static final int bind_email_why_back_content = 2131689633;
    public static final int bind_email_wrong_access_code = 2131689634;
    public static final int bind_email_your_email_address = 2131689635;
    public static final int bind_email_your_name = 2131689636;
  public static final int bind_phone_facebook_text1 = 2131689637;
  public static final int bind_phone_facebook_text2 = 2131689638;
  public static final int bind_phone_hint_area_code = 2131689639;
  public static final int bind_phone_hint_area_number = 2131689640;
  public static final int bind_phone_hint_number = 2131689641;
    /**
     * bind_phone_no_access_code (2131689642) and bind_email_no_access_code (2131689623) are
     * different ids. The email and phone flows cannot share one.
     */
    public static final int bind_phone_no_access_code = 2131689642;
  public static final int bind_phone_or = 2131689643;
  public static final int bind_phone_skip = 2131689644;
    public static final int bind_phone_warning_already_been_text = 2131689645;
  public static final int bind_phone_warning_country_code_text1 = 2131689646;
    public static final int bind_phone_warning_g20_text1 = 2131689647;
  public static final int bind_phone_warning_g20_title = 2131689648;
    public static final int bind_phone_warning_invalid_text = 2131689649;
  public static final int bind_phone_warning_more_times = 2131689650;
  public static final int bind_phone_warning_small_wrong_text = 2131689651;
    public static final int bind_phone_warning_tip_text1 = 2131689652;
    public static final int bind_phone_warning_tip_text2 = 2131689653;
    public static final int bind_phone_warning_tip_text3 = 2131689654;
    public static final int bind_phone_warning_tip_text_first = 2131689655;
    public static final int bind_phone_warning_verification_text1 = 2131689656;
    public static final int bind_phone_warning_verification_text2 = 2131689657;
    public static final int bind_phone_warning_verification_title = 2131689658;
  public static final int bind_phone_warning_wrong_text = 2131689659;
    public static final int bind_phone_warning_wrong_title = 2131689660;
    public static final int bind_phone_wrong_access_code = 2131689662;
    /**
     * This value is the id of a string, 2131689663, not the limit the name speaks of.
     */
    public static final int bind_same_phone_times_reach_max = 2131689663;
  public static final int bind_same_phone_times_reach_max_activate_now = 2131689664;
    public static final int binding_facebook_id_not_equal_current_facebookid = 2131689665;
    public static final int block_contact = 2131689666;
    public static final int block_friend = 2131689667;
    public static final int block_friend_alert_dialog_content = 2131689668;
    public static final int block_number = 2131689669;
    /**
     * blocked_call_from and blocked_call_to are adjacent ids, 2131689670 and 2131689671. Swapping
     * them swaps which text is shown.
     */
    public static final int blocked_call_from = 2131689670;
    public static final int blocked_call_to = 2131689671;
    public static final int blocked_messages = 2131689672;
    public static final int blocked_messages_clear_messages = 2131689673;
    public static final int blocked_messages_clear_messages_tip = 2131689674;
    public static final int blocked_messages_get_all = 2131689675;
    public static final int blocked_messages_retrieve_low_balance_tip = 2131689676;
  public static final int blocked_messages_retrieve_note = 2131689677;
    public static final int blocked_messages_retrieve_tip = 2131689678;
    public static final int blocked_messages_retrieve_title = 2131689679;
    /**
     * The blocked_sensitive_sms_ names in this list reach only the lock_phone_number ones.
     * blocked_sensitive_sms_renew_phone_by_year_tip, 2131689685, is set in the static block below,
     * so a search of this list alone does not find it.
     */
    public static final int blocked_sensitive_sms_extend_tip = 2131689680;
    public static final int blocked_sensitive_sms_extend_tip_link = 2131689681;
    public static final int blocked_sensitive_sms_lock_phone_number = 2131689682;
    public static final int blocked_sensitive_sms_lock_phone_number_tip = 2131689683;
    public static final int blocked_sensitive_sms_lock_phone_number_tip_saved = 2131689684;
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
    /**
     * broadcast_list, 2131689692, falls between broadcast_create_tip (2131689691) and
     * broadcast_sms_tip (2131689693), both set in the static block. Taken together, this list and
     * the block keep one name order and one rising value order, and no two names share a value.
     */
    public static final int broadcast_list = 2131689692;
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
    /**
     * Each value given by an int literal is a compile-time constant. javac therefore copies the
     * number into every class that reads the field instead of loading it at run time. After a
     * number here changes, every class that uses it must be recompiled, or it keeps the old
     * number. Only these fields can serve as case labels in a switch.
     */
    public static final int group_edit_enter_chat = 2131690783;
    public static final int group_edit_hint_name = 2131690784;
    /**
     * A field declared without a value is not a constant variable. Readers do not get it inlined,
     * and it cannot appear as a case label.
     */
    public static final int group_edit_member;
    public static final int group_edit_owner = 2131690786;
    /**
     * No field in this class holds 2131690787, the number between group_edit_owner and this one.
     */
    public static final int group_editname_title = 2131690788;
    public static final int group_invite_request_approve_hint;
    public static final int group_inviter;
    public static final int group_members = 2131690791;
    public static final int group_name = 2131690792;
    public static final int group_name_contains_speical_char;
    public static final int group_name_exist;
    public static final int group_name_length_error_notice;
    public static final int group_no_member;
    public static final int group_setting_allow_member_add_friend = 2131690797;
    public static final int group_setting_custom_notification = 2131690798;
    public static final int group_setting_push_message = 2131690799;
    public static final int group_sms_free_runout_tip;
    public static final int group_sms_to_large;
    public static final int group_title_owner = 2131690802;
    public static final int groups;
    public static final int gv_number_cancel_portin_number_dialog_message;
    public static final int gv_number_cancel_portin_number_dialog_title;
    public static final int gv_number_cancel_portin_number_fail_message;
    public static final int gv_number_port_failed_illegal_info;
    public static final int gv_number_port_failed_invalid_zipcode;
    public static final int gv_number_port_failed_is_porting;
    public static final int gv_number_port_failed_unapproved_porting;
    public static final int gv_number_reactive_succeed_detail;
    public static final int gv_number_suspended_canceled;
    public static final int gv_number_suspended_keep_your_number;
    public static final int gv_number_suspended_keep_your_number_detail;
    public static final int gv_number_suspended_keep_your_number_note;
    public static final int gv_number_suspended_low_balance = 2131690816;
    public static final int gv_number_suspended_low_balance_detail;
    public static final int gv_number_suspended_low_balance_note = 2131690818;
    public static final int gv_number_suspended_reactive_note;
    public static final int gv_number_suspended_reactive_now = 2131690820;
    public static final int gv_number_suspended_reactive_suspended_number;
    public static final int gv_number_suspended_reactive_suspended_number_detail;
    public static final int gv_number_suspended_reactive_suspended_number_note;
    public static final int gv_number_suspended_reactive_text = 2131690824;
    public static final int gv_number_suspended_reason;
    public static final int gv_number_suspended_reason_days;
    public static final int help;
    public static final int history_add_to_favourite_success = 2131690829;
    public static final int history_already_in_favourite = 2131690830;
    public static final int history_bind_tip = 2131690831;
    public static final int history_call;
    public static final int history_call_forward_description;
    public static final int history_call_hour;
    public static final int history_call_hours;
    public static final int history_call_inbound_title = 2131690836;
    public static final int history_call_minute;
    public static final int history_call_minutes;
    public static final int history_call_second;
    public static final int history_call_seconds;
    public static final int history_call_type_callback = 2131690841;
    public static final int history_call_type_localcall = 2131690842;
    public static final int history_call_type_pstn = 2131690843;
    public static final int history_clear_all_dialog_content;
    public static final int history_clear_all_dialog_title;
    public static final int history_clear_missed_dialog_content = 2131690846;
    public static final int history_clear_missed_dialog_title = 2131690847;
    public static final int history_contact_already_in_favourite = 2131690848;
    public static final int history_detail_addtofriendlist = 2131690849;
    public static final int history_detail_call_in;
    public static final int history_detail_call_out;
    public static final int history_detail_call_type_busy;
    public static final int history_detail_call_type_canceled;
    public static final int history_detail_call_type_declined;
    public static final int history_detail_call_type_forward;
    public static final int history_detail_call_type_missed;
    public static final int history_detail_info_no_elrania;
    public static final int history_item_warning_no_elrania;
    public static final int history_number_already_in_favourite = 2131690859;
    public static final int history_pstn_call = 2131690860;
    public static final int history_voice_message;
    public static final int history_voice_message_receive;
    public static final int history_warning_nogroup_member;
    public static final int hitory_info_call = 2131690864;
    public static final int hour_y = 2131690865;
    public static final int how_to_earn_digntone_credits_tips_description;
    public static final int how_to_earn_digntone_credits_tips_title;
    public static final int how_to_earn_digntone_credits_tips_url;
    public static final int how_to_use_elrania_navigate1_content_text1;
    public static final int how_to_use_elrania_navigate1_title = 2131690871;
    public static final int how_to_use_elrania_navigate2_content_text1;
    public static final int how_to_use_elrania_navigate2_title = 2131690873;
    public static final int how_to_use_elrania_navigate3_content_text1;
    /**
     * Two numbers, 2131690874 and 2131690875, lie between the previous titled entry and this one,
     * and only one field without a value is declared between them.
     */
    public static final int how_to_use_elrania_navigate3_title = 2131690876;
    public static final int how_to_use_elrania_tips_description;
    public static final int how_to_use_elrania_tips_title;
    public static final int how_to_use_elrania_tips_url;
    public static final int html_title;
    public static final int draratix_activity_title = 2131690881;
    public static final int draratix_common_info = 2131690882;
    public static final int draratix_common_info_title = 2131690883;
    public static final int draratix_credit_info_format = 2131690884;
    public static final int draratix_youtube_info = 2131690885;
    public static final int i_call_1 = 2131690886;
    public static final int i_call_2 = 2131690887;
    public static final int i_call_3 = 2131690888;
    public static final int important_notice;
    public static final int incorrect_acccess_code_text;
    public static final int incorrect_access_code;
    public static final int info;
    public static final int info_btn_invite = 2131690893;
    public static final int info_btn_invite_all;
    public static final int info_btn_invite_all_tip;
    public static final int info_btn_invite_text = 2131690896;
    public static final int info_btn_invite_to = 2131690897;
    public static final int info_btn_message = 2131690898;
    public static final int info_btn_push = 2131690899;
    public static final int inmobi_redeem_failed;
    public static final int inmobi_redeem_reward_success;
    public static final int input_empty;
    public static final int input_phone_number_activated_elrania = 2131690903;
    public static final int inte_topup_amount = 2131690904;
    public static final int inte_topup_amount_from;
    public static final int inte_topup_amount_from_to;
    public static final int inte_topup_anti_fraud_all_phone_money_limit;
    public static final int inte_topup_anti_fraud_illegal_ip;
    public static final int inte_topup_anti_fraud_low_credit_line;
    public static final int inte_topup_anti_fraud_one_month_phones_limit;
    public static final int inte_topup_anti_fraud_one_phone_money_limit;
    public static final int inte_topup_anti_fraud_one_weak_count_limit;
    public static final int inte_topup_anti_fraud_pending_transaction;
    public static final int inte_topup_bonus = 2131690914;
    public static final int inte_topup_bonus_ends_at;
    public static final int inte_topup_bonus_starts_at;
    public static final int inte_topup_card_number = 2131690917;
    public static final int inte_topup_cashu = 2131690918;
    public static final int inte_topup_cashu_transaction_fee_note;
    public static final int inte_topup_change_pay = 2131690920;
    public static final int inte_topup_charge_detail_note = 2131690921;
    public static final int inte_topup_choose_amount = 2131690922;
    public static final int inte_topup_confirm_card_information = 2131690923;
    public static final int inte_topup_confirm_payment = 2131690924;
    public static final int inte_topup_confirm_phone_number;
    public static final int inte_topup_confirm_phone_number_tip;
    public static final int inte_topup_contact_info_recharge_tip;
    public static final int inte_topup_copy_previous_recharge = 2131690928;
    public static final int inte_topup_credit_card_info = 2131690929;
    public static final int inte_topup_credit_card_is_exist;
    public static final int inte_topup_creditcard_transaction_fee_note;
    public static final int inte_topup_date = 2131690932;
    public static final int inte_topup_dealing_payment;
    public static final int inte_topup_dealing_payment_note;
    public static final int inte_topup_delete_credit_card = 2131690935;
    public static final int inte_topup_estimated_process_time_days;
    public static final int inte_topup_estimated_process_time_hours;
    public static final int inte_topup_estimated_process_time_minutes;
    public static final int inte_topup_estimated_process_time_tip = 2131690939;
    public static final int inte_topup_feedback = 2131690940;
    public static final int inte_topup_feedback_not_receiver;
    public static final int inte_topup_feedback_not_support;
    public static final int inte_topup_feedback_other_issues;
    public static final int inte_topup_feedback_select_recharge_tip = 2131690944;
    public static final int inte_topup_feedback_why_pending;
    public static final int inte_topup_help_title;
    public static final int inte_topup_invalid_card_number_tip;
    public static final int inte_topup_invite_reward_credits;
    public static final int inte_topup_invite_reward_email;
    public static final int inte_topup_invite_reward_sms;
    public static final int inte_topup_invite_reward_tip;
    public static final int inte_topup_invite_tip = 2131690952;
    public static final int inte_topup_matching_recharge_product;
    public static final int inte_topup_must_bind;
    public static final int inte_topup_net_received_amount = 2131690955;
    public static final int inte_topup_no_cashu_transaction_fee_note;
    public static final int inte_topup_no_creditcard_transaction_fee_note;
    public static final int inte_topup_no_recharge_history = 2131690958;
    public static final int inte_topup_pay = 2131690959;
    public static final int inte_topup_pay_credit_card_info = 2131690960;
    public static final int inte_topup_pay_time_out = 2131690961;
    public static final int inte_topup_payment = 2131690962;
    public static final int inte_topup_payment_declined_report_subject = 2131690963;
    public static final int inte_topup_payment_failed_report_subject;
    public static final int inte_topup_payment_method = 2131690965;
    public static final int inte_topup_payment_process_failed = 2131690966;
    public static final int inte_topup_payment_rejected = 2131690967;
    public static final int inte_topup_payment_rejected_report_subject = 2131690968;
    public static final int inte_topup_pending_note = 2131690969;
    public static final int inte_topup_previous_credit_card = 2131690970;
    public static final int inte_topup_prom_not_start_continue;
    public static final int inte_topup_prom_not_start_recharge_tip;
    public static final int inte_topup_prom_outof_date;
    public static final int inte_topup_prom_provider_info;
    public static final int inte_topup_promo = 2131690975;
    public static final int inte_topup_promo_info_amounts = 2131690976;
    public static final int inte_topup_promo_info_ends = 2131690977;
    public static final int inte_topup_promo_info_operator = 2131690978;
    public static final int inte_topup_promo_info_promo = 2131690979;
    public static final int inte_topup_promo_info_starts = 2131690980;
    public static final int inte_topup_promotion_time_tip;
    public static final int inte_topup_pushed_prom_not_exit_in_product_list;
    public static final int inte_topup_recharge_again = 2131690983;
    public static final int inte_topup_recharge_amount = 2131690984;
    public static final int inte_topup_recharge_country_not_supported;
    public static final int inte_topup_recharge_fail;
    public static final int inte_topup_recharge_failed;
    public static final int inte_topup_recharge_for;
    public static final int inte_topup_recharge_history = 2131690989;
    public static final int inte_topup_recharge_match_history_product_invalid;
    public static final int inte_topup_recharge_new_phone_number = 2131690991;
    public static final int inte_topup_recharge_no_country;
    public static final int inte_topup_recharge_other_product_has_prom;
    public static final int inte_topup_recharge_pending;
    public static final int inte_topup_recharge_pending_reason = 2131690995;
    public static final int inte_topup_recharge_phone_number_duplicate_country_code;
    public static final int inte_topup_recharge_phone_number_not_supported;
    public static final int inte_topup_recharge_processing;
    public static final int inte_topup_recharge_product_prom_invalid;
    public static final int inte_topup_recharge_successful;
    public static final int inte_topup_recharge_successful_tip = 2131691001;
    public static final int inte_topup_recharge_transaction_details = 2131691002;
    public static final int inte_topup_remind_me;
    public static final int inte_topup_remind_prom_starts = 2131691004;
    public static final int inte_topup_request = 2131691005;
    public static final int inte_topup_secretary_prom_title = 2131691006;
    public static final int inte_topup_secretary_promotion;
    public static final int inte_topup_secretary_promotion_link;
    public static final int inte_topup_secretary_recharge_completed;
    public static final int inte_topup_secretary_recharge_completed_link;
    public static final int inte_topup_secretary_recharge_failed;
    public static final int inte_topup_secretary_recharge_failed_report;
    public static final int inte_topup_send_money;
    public static final int inte_topup_send_money_guide = 2131691014;
    public static final int inte_topup_send_money_note = 2131691015;
    public static final int inte_topup_send_money_phone_number_hint = 2131691016;
    public static final int inte_topup_send_money_tip = 2131691017;
    public static final int inte_topup_send_to = 2131691018;
    public static final int inte_topup_time = 2131691019;
    public static final int inte_topup_topup_20;
    public static final int inte_topup_use_new_credit_card = 2131691021;
    /**
     * No field here holds 2131691022. The step from inte_topup_use_new_credit_card is 2, not 1.
     */
    public static final int inte_topup_your_credit_card = 2131691023;
    public static final int international_plan_choose_new = 2131691024;
    public static final int international_plan_choose_new_hint = 2131691025;
    public static final int international_plan_conflict = 2131691026;
    public static final int international_plan_current = 2131691027;
    public static final int international_plan_days;
    public static final int international_plan_desc;
    public static final int international_plan_minutes;
    public static final int international_plan_purchase;
    public static final int international_plan_rate_title = 2131691032;
    public static final int international_plan_refill;
    public static final int international_plan_remaining;
    public static final int intro_page2_credits;
    public static final int intro_page2_free;
    public static final int intro_page2_pay;
    public static final int intro_page2_title;
    public static final int introduce_first_call_content;
    public static final int introduce_first_call_titile = 2131691040;
    public static final int introduce_second_call_button_text = 2131691041;
    public static final int introduce_second_call_tip_bottom;
    public static final int introduce_second_call_tip_top = 2131691043;
    public static final int introduce_second_call_title = 2131691044;
    public static final int invalid_number;
    public static final int invalid_number_content;
    public static final int invite = 2131691047;
    public static final int invite_2group_email_content;
    public static final int invite_2group_email_title;
    public static final int invite_cancel_dialog_content;
    public static final int invite_cancel_dialog_title;
    public static final int invite_contact_use_elrania;
    public static final int invite_credit_head1;
    public static final int invite_credit_head2;
    public static final int invite_credit_head3;
    public static final int invite_credit_head4;
    public static final int invite_credit_head5;
    public static final int invite_credit_note = 2131691058;
    public static final int invite_credit_title = 2131691059;
    public static final int invite_elrania_user_send_msg_default_text;
    public static final int invite_earn_credit_deselect_all;
    public static final int invite_earn_credit_min;
    public static final int invite_earn_credit_select;
    public static final int invite_earn_credit_select_dialog_content;
    public static final int invite_earn_credit_select_dialog_title;
    public static final int invite_earn_credit_selected;
    public static final int invite_earn_credit_selected1;
    public static final int invite_earn_credit_status1;
    public static final int invite_earn_credit_status2;
    public static final int invite_email_content;
    public static final int invite_email_send_from;
    public static final int invite_email_subject;
    public static final int invite_facebook_failed_message;
    public static final int invite_facebook_message;
    public static final int invite_fb_caption;
    public static final int invite_fb_content;
    public static final int invite_firend_dailog = 2131691077;
    public static final int invite_friend_ignore_friend;
    public static final int invite_friend_note = 2131691079;
    public static final int invite_leave_message_head = 2131691080;
    public static final int invite_leave_message_top_title = 2131691081;
    public static final int invite_quit;
    public static final int invite_sms_content;
    public static final int invite_sms_dialog_note = 2131691084;
    public static final int invite_sms_dialog_title = 2131691085;
    public static final int invite_succeed = 2131691086;
    public static final int invite_user;
    public static final int invite_user_failed;
    public static final int invite_user_success;
    public static final int invite_via_qq;
    public static final int invite_via_sms = 2131691091;
    public static final int invite_via_twitter = 2131691092;
    public static final int invite_via_wechat;
    public static final int invite_via_weibo = 2131691094;
    public static final int invite_via_whatsapp;
    public static final int invited;
    public static final int join;
    public static final int joined_group_hint;
    public static final int keypad_call_aborted_dialog_content = 2131691099;
    public static final int keypad_call_aborted_dialog_title = 2131691100;
    public static final int keypad_call_duplicate_content = 2131691101;
    public static final int keypad_call_duplicate_title = 2131691102;
    /**
     * No field here holds 2131691103. The step from keypad_call_duplicate_title is 2.
     */
    public static final int keypad_call_failed_dialog_content = 2131691104;
    public static final int keypad_call_failed_dialog_title = 2131691105;
    public static final int keypad_call_failed_no_sip_email_issutype;
    public static final int keypad_call_failed_no_sip_email_title;
    public static final int keypad_call_failed_text;
    public static final int keypad_call_failed_title;
    public static final int keypad_call_international_prefix;
    public static final int keypad_call_terminate_dialog_content = 2131691111;
    public static final int keypad_call_terminate_dialog_title = 2131691112;
    /**
     * The number jumps by 4 from keypad_call_terminate_dialog_title. No field in this class holds
     * 2131691113, 2131691114 or 2131691115.
     */
    public static final int keypad_call_type_regular = 2131691116;
    public static final int keypad_call_type_title_add = 2131691117;
    public static final int keypad_call_type_title_favorites = 2131691118;
    public static final int keypad_callback;
    public static final int keypad_callback_call_content;
    public static final int keypad_cheap_call_btn_invite_sms;
    public static final int keypad_cheap_call_btn_regular_call = 2131691123;
    public static final int keypad_cheap_call_btn_send_sms;
    public static final int keypad_cheap_call_content;
    public static final int keypad_cheap_call_tip_no_star = 2131691127;
    public static final int keypad_contrycode_name;
    public static final int keypad_credit_call = 2131691129;
    public static final int keypad_credit_remain;
    public static final int keypad_elrania_number_backcall_btn_tip2 = 2131691131;
    public static final int keypad_elrania_number_call_btn_callback_call = 2131691132;
    public static final int keypad_elrania_number_call_btn_cheap_call = 2131691133;
    public static final int keypad_elrania_number_call_btn_free;
    public static final int keypad_elrania_number_call_btn_tip1;
    public static final int keypad_elrania_number_call_btn_tip2 = 2131691136;
    public static final int keypad_elrania_number_call_content;
    public static final int keypad_elrania_number_callback_call_content;
    public static final int keypad_disconnected;
    public static final int keypad_guide_third_sub1;
    public static final int keypad_guide_third_sub1_desc;
    public static final int keypad_guide_third_sub2;
    public static final int keypad_guide_third_sub2_desc;
    public static final int keypad_guide_third_sub3cb;
    public static final int keypad_guide_third_sub3cb_desc;
    public static final int keypad_guide_third_sub3din;
    public static final int keypad_guide_third_sub3din_desc;
    public static final int keypad_guide_third_title;
    public static final int keypad_help;
    public static final int keypad_info_back = 2131691150;
    public static final int keypad_info_invite = 2131691151;
    public static final int keypad_info_top_title_contact = 2131691152;
    public static final int keypad_info_top_title_number = 2131691153;
    public static final int keypad_internet;
    public static final int keypad_introducing_call_out_country1;
    public static final int keypad_introducing_call_out_country2;
    public static final int keypad_introducing_call_out_country3;
    public static final int keypad_introducing_call_out_credit1;
    public static final int keypad_introducing_call_out_credit2;
    public static final int keypad_introducing_call_out_credit3;
    public static final int keypad_introducing_call_out_rate1;
    public static final int keypad_introducing_call_out_rate2;
    public static final int keypad_introducing_call_out_rate3;
    public static final int keypad_introducing_call_out_title;
    public static final int keypad_invalid_num_tip = 2131691165;
    public static final int keypad_ip_call;
    public static final int keypad_localcall;
    public static final int keypad_low_balance_dialog_content;
    public static final int keypad_low_balance_dialog_right_btn = 2131691170;
    public static final int keypad_low_balance_dialog_title = 2131691171;
    public static final int keypad_no_area_code_dialog_content;
    public static final int keypad_no_area_code_dialog_title;
    public static final int keypad_no_area_code_intelligent_prompt;
    public static final int keypad_no_country_code_dialog_content;
    public static final int keypad_no_country_code_dialog_title;
    public static final int keypad_no_free_calls_content = 2131691177;
    public static final int keypad_pop_text = 2131691178;
    public static final int keypad_regular_phone_call_btn_right = 2131691179;
    public static final int keypad_regular_phone_call_content = 2131691180;
    public static final int keypad_select_contact_info_title = 2131691181;
    public static final int keypad_select_contacts_title = 2131691182;
    public static final int keypad_unable_call_content = 2131691183;
    public static final int keypad_verify_dialog_text;
    public static final int keypad_verify_phone_text;
    public static final int keypad_verify_phone_text_for_callback;
    public static final int keypad_wrong_number_dialog_content;
    public static final int keypad_wrong_number_dialog_title;
    public static final int kiip_loading_reward;
    public static final int kiip_moment_being_cool = 2131691190;
    public static final int kiip_moment_being_smart = 2131691191;
    public static final int kiip_moment_checkin = 2131691192;
    public static final int kiip_moment_connecting_people = 2131691193;
    public static final int kiip_moment_login = 2131691194;
    public static final int kiip_moment_make_cheap_call = 2131691195;
    public static final int kiip_moment_on_dngtone = 2131691196;
    public static final int kiip_moment_stay_connect = 2131691197;
    /**
     * This is the highest assigned number. From 2131690783 at the first field to 2131691198 here,
     * the list covers 416 numbers inclusive and declares 404 fields. A new number therefore cannot
     * be chosen just by counting fields.
     */
    public static final int kiip_moment_you_credits_rewarded = 2131691198;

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
    /**
     * Fields that carry a literal value are compile-time constants, so javac copies the number
     * into every class that reads them. After a value here changes, those classes keep the old
     * number until they are recompiled.
     */
    public static final int pay_creditcard_country = 2131692048;
    public static final int pay_creditcard_country_card_issued = 2131692049;
    /**
     * A field declared without an initializer is not a constant expression. Its value is read at
     * run time rather than inlined, and it cannot serve as a case label in a switch statement.
     */
    public static final int pay_creditcard_cvv;
    public static final int pay_creditcard_error_code;
    /**
     * Neighbouring literals may differ by more than one. 2131692049 on
     * pay_creditcard_country_card_issued is followed by 2131692052 here, with two fields that
     * carry no literal declared between them.
     */
    public static final int pay_creditcard_exactly_as_on_credit_statement = 2131692052;
    public static final int pay_creditcard_exactly_as_on_credit_statement_optional = 2131692053;
    public static final int pay_creditcard_explain = 2131692054;
    public static final int pay_creditcard_help_text = 2131692055;
    public static final int pay_creditcard_invalid = 2131692056;
    public static final int pay_creditcard_month_invalid;
    /**
     * Declarations follow the names in ascending character order, and every literal is larger than
     * the one declared before it. For example, 2131692056 on pay_creditcard_invalid precedes
     * 2131692058 here.
     */
    public static final int pay_creditcard_order_price = 2131692058;
    public static final int pay_creditcard_page_title = 2131692059;
    public static final int pay_creditcard_post_code;
    public static final int pay_creditcard_product_name = 2131692061;
    public static final int pay_creditcard_result_blocked = 2131692062;
    public static final int pay_creditcard_result_text_other_error = 2131692063;
    public static final int pay_creditcard_result_text_other_error_reason = 2131692064;
    public static final int pay_creditcard_result_text_pending = 2131692065;
    public static final int pay_creditcard_result_text_success = 2131692066;
    public static final int pay_creditcard_result_text_third_error = 2131692067;
    public static final int pay_creditcard_result_text_third_error_63 = 2131692068;
    public static final int pay_creditcard_result_title_pending = 2131692069;
    public static final int pay_creditcard_result_title_success = 2131692070;
    public static final int pay_creditcard_result_title_thirdError = 2131692071;
    public static final int pay_creditcard_street_name = 2131692072;
    public static final int pay_creditcard_success_message;
    public static final int pay_creditcard_success_notification = 2131692074;
    public static final int pay_creditcard_valid_thru;
    public static final int pay_creditcard_year_invalid;
    public static final int pay_creditcard_your_billing_address = 2131692077;
    public static final int pay_google_play;
    public static final int pay_google_play_app_version_low = 2131692079;
    public static final int pay_google_play_consume_failed = 2131692080;
    public static final int pay_google_play_create_order_error;
    public static final int pay_google_play_create_order_failed;
    public static final int pay_google_play_deliver_failed = 2131692083;
    public static final int pay_google_play_deliver_succeed;
    public static final int pay_google_play_fail = 2131692085;
    public static final int pay_google_play_quota_not_enough_disable;
    public static final int pay_google_play_quota_not_enough_enable;
    public static final int pay_google_play_quota_not_enough_note;
    public static final int pay_num = 2131692089;
    /**
     * The underscore sorts before letters, which is why every pay_ entry comes before paypal_ and
     * why permission_ entries come before permissions_ further down.
     */
    public static final int pay_paypal = 2131692090;
    public static final int pay_postcode_message;
    public static final int paypal_error_code;
    /**
     * Field names stay exactly as declared, including the spelling here. Renaming a field breaks
     * every Java reference that uses the old name.
     */
    public static final int paypal_error_pending_conent;
    public static final int paypal_error_pending_title;
    public static final int paypal_max_pay = 2131692095;
    public static final int paypal_pay_cancel = 2131692096;
    public static final int paypal_pay_content;
    public static final int paypal_pay_invalid = 2131692098;
    public static final int paypal_pay_success;
    public static final int people_you_may_know_add = 2131692100;
    public static final int period;
    public static final int permission_content_action = 2131692102;
    public static final int permission_content_link = 2131692103;
    public static final int permission_content_tips = 2131692104;
    public static final int permission_dialog_des_open;
    public static final int permission_dialog_des_open_notifications;
    public static final int permission_dialog_des_permission;
    public static final int permission_dialog_des_title;
    public static final int permission_dialog_op_open;
    public static final int permission_dialog_op_open_location;
    public static final int permission_guide_contact_access = 2131692111;
    public static final int permission_guide_phone_access = 2131692112;
    public static final int permission_guide_phone_access_note = 2131692113;
    public static final int permission_guide_storage_access = 2131692114;
    public static final int permission_request_accept_terms_to_continue;
    public static final int permission_request_content = 2131692116;
    public static final int permission_request_get_started;
    public static final int permission_request_rule_service;
    public static final int permission_request_tip1 = 2131692119;
    public static final int permission_request_tip2 = 2131692120;
    public static final int permission_setting_names_notifications;
    public static final int permissions_allow_access = 2131692122;
    public static final int permissions_contact_access = 2131692123;
    public static final int permissions_easy_call_to_friends_and_family = 2131692124;
    public static final int permissions_make_free_call = 2131692125;
    public static final int permissions_need_permissions = 2131692126;
    public static final int permissions_phone_access = 2131692127;
    public static final int permissions_save_call_and_message = 2131692128;
    public static final int permissions_storage_access = 2131692129;
    public static final int phone;
    public static final int phone_call;
    public static final int phone_is_empty;
    public static final int phone_num_incorrect_content = 2131692133;
    public static final int phone_num_wrong_prefix_content;
    public static final int phone_num_wrong_title = 2131692135;
    public static final int phone_number_duplicate_country_code;
    public static final int place_call_to;
    public static final int plan_buf_hint = 2131692138;
    public static final int plan_chang_ing;
    public static final int plan_change_fail;
    public static final int plan_change_message;
    public static final int plan_change_tip;
    public static final int plan_conflict;
    public static final int plan_expire_date = 2131692144;
    public static final int plan_google_play_not_support;
    public static final int plan_google_play_product_not_found;
    public static final int plan_has_no_number;
    public static final int plan_next_billing_date = 2131692148;
    public static final int plan_next_renew_date = 2131692149;
    public static final int plan_no_phone = 2131692150;
    public static final int plan_phone_pick_another = 2131692151;
    public static final int plan_phone_pick_another_hint;
    public static final int plan_purchase_fail_too_frequent;
    public static final int plan_purchase_report_now;
    public static final int plan_purchase_success_service_fail;
    public static final int plan_purchase_success_sub_not_available;
    public static final int plan_purchasing;
    public static final int plan_toll_free_expired;
    public static final int play_button_content_description = 2131692159;
    public static final int pop_create_group_text = 2131692160;
    public static final int pop_group_call_owner_text = 2131692161;
    public static final int pop_welcome_email_facebook_text = 2131692162;
    public static final int pop_welcome_phone_text = 2131692163;
    public static final int port_gv_tip_enter_private_phone_get = 2131692164;
    public static final int port_gv_tip_enter_us = 2131692165;
    public static final int port_out_charge_credits_tip;
    public static final int port_out_enter_name_zipcode;
    public static final int port_out_guide_steps_tip = 2131692168;
    public static final int port_out_guide_steps_tip_1;
    public static final int port_out_guide_steps_tip_2;
    public static final int port_out_this_number = 2131692171;
    public static final int ported_out;
    public static final int ported_out_account_number;
    public static final int ported_out_enter_zip_code_tip = 2131692174;
    public static final int ported_out_not_allowed_be_port_out;
    public static final int ported_out_number_deleted;
    public static final int ported_out_phone_number;
    public static final int ported_out_pin;
    public static final int ported_out_pin_expire_note;
    public static final int ported_out_subscriber_name;
    public static final int ported_out_succeed_tip;
    public static final int ported_out_zip_code_max_length;
    public static final int porting_gv_complete_configure = 2131692183;
    public static final int porting_gv_complete_note = 2131692184;
    public static final int porting_gv_complete_text1 = 2131692185;
    public static final int porting_gv_complete_text2 = 2131692186;
    public static final int porting_gv_fail_give_up = 2131692187;
    public static final int porting_gv_fail_note = 2131692188;
    public static final int porting_gv_fail_reason1;
    public static final int porting_gv_fail_reason1_link;
    public static final int porting_gv_fail_reason2 = 2131692191;
    public static final int porting_gv_fail_retry = 2131692192;
    public static final int porting_gv_fail_text = 2131692193;
    public static final int porting_gv_pending_cancel_request = 2131692194;
    public static final int porting_gv_pending_minutes;
    public static final int porting_gv_pending_note = 2131692196;
    public static final int porting_gv_pending_state;
    public static final int porting_gv_pending_state_fail;
    public static final int porting_gv_pending_state_pending;
    public static final int porting_gv_pending_text = 2131692200;
    public static final int porting_gv_pending_title;
    public static final int porting_gv_pending_waiting = 2131692202;
    public static final int porting_gv_pending_your_number = 2131692203;
    public static final int porting_gv_secretary_msg_canceled;
    public static final int porting_gv_secretary_msg_canceled_link;
    public static final int porting_gv_secretary_msg_deduct;
    public static final int porting_gv_secretary_msg_deduct_link;
    public static final int porting_gv_secretary_msg_fail;
    public static final int porting_gv_secretary_msg_fail_link;
    public static final int porting_gv_secretary_msg_porting;
    public static final int porting_gv_secretary_msg_porting_link;
    public static final int porting_gv_secretary_msg_reactive;
    public static final int porting_gv_secretary_msg_reactive_link;
    public static final int porting_gv_secretary_msg_succeed;
    public static final int porting_gv_secretary_msg_succeed_link;
    public static final int porting_gv_secretary_msg_suspend;
    public static final int porting_gv_secretary_msg_suspend_link;
    public static final int portout_number_portin_tip = 2131692218;
    public static final int portout_secretary_tip_fail_invalid_info;
    public static final int portout_secretary_tip_fail_invalid_info_link;
    public static final int portout_secretary_tip_fail_low_balance;
    public static final int portout_secretary_tip_fail_low_balance_link;
    public static final int portout_secretary_tip_pin_expired;
    public static final int portout_secretary_tip_pin_expired_link;
    public static final int portout_secretary_tip_received_request;
    public static final int portout_secretary_tip_received_request_link;
    public static final int portout_secretary_tip_succeed;
    public static final int post_call_test_dialog_btn_test;
    public static final int post_call_test_dialog_content;
    public static final int post_call_test_dialog_title;
    public static final int post_to_wechat_group = 2131692231;
    public static final int preapring;
    public static final int prepare_sms_chat_failed;
    public static final int presence_deactivated;
    public static final int presence_disabled;
    public static final int presence_offline;
    public static final int presence_online;
    public static final int private_num_expire;
    public static final int private_num_expire_get_new_now;
    public static final int private_num_expire_get_new_now_link;
    public static final int private_num_expire_link;
    public static final int private_num_free_one_month_will_expire;
    public static final int private_num_get;
    public static final int private_num_get_link;
    public static final int private_num_renew = 2131692245;
    public static final int private_num_renew_month;
    public static final int private_num_renew_year = 2131692247;
    public static final int private_num_will_expire;
    public static final int private_num_will_expire_link;
    public static final int private_number_ca_active_condition;
    public static final int private_number_expired = 2131692251;
    public static final int private_number_expired_few_days = 2131692252;
    public static final int private_number_expiring_few_days = 2131692253;
    public static final int private_number_out_of_time;
    public static final int private_number_search_no_matched = 2131692255;
    public static final int private_number_uk_active_condition;
    public static final int private_number_uk_active_low_balance;
    public static final int private_number_uk_active_low_balance_link;
    public static final int private_number_uk_buy_credits = 2131692259;
    public static final int private_number_uk_keep_active_tip;
    public static final int private_number_uk_keep_active_tip_link;
    public static final int private_number_uk_purchase_secretary = 2131692262;
    public static final int private_phone_block_calls_messages = 2131692263;
    public static final int private_phone_block_setting_action = 2131692264;
    public static final int private_phone_block_setting_all = 2131692265;
    public static final int private_phone_block_setting_allow_receive_messages = 2131692266;
    public static final int private_phone_block_setting_blocked_list;
    public static final int private_phone_block_setting_clear_list;
    public static final int private_phone_block_setting_excluded_list;
    public static final int private_phone_block_setting_from = 2131692270;
    public static final int private_phone_block_setting_from_stranger = 2131692271;
    public static final int private_phone_block_setting_unblock_stranger_tip;
    public static final int private_phone_block_setting_voicemail_required_tip;
    public static final int private_phone_buy_bottom_btn_text;
    public static final int private_phone_buy_credits;
    public static final int private_phone_buy_credits_per_month;
    public static final int private_phone_buy_free_btn_text;
    public static final int private_phone_buy_hint_text;
    public static final int private_phone_buy_in_two_week_text1;
    public static final int private_phone_buy_in_two_week_text2;
    public static final int private_phone_buy_in_two_week_text_btn;
    public static final int private_phone_buy_in_two_week_text_free_hint;
    public static final int private_phone_buy_low_balance;
    public static final int private_phone_buy_low_balance_text1;
    public static final int private_phone_buy_low_balance_text2 = 2131692285;
    public static final int private_phone_buy_no_us_text1;
    public static final int private_phone_buy_no_us_text_btn;
    public static final int private_phone_buy_no_us_text_free_hint;
    public static final int private_phone_buy_out_two_week_other_owned_text2;
    public static final int private_phone_buy_out_two_week_text1;
    public static final int private_phone_buy_out_two_week_text_btn;
    public static final int private_phone_cancel_service;
    public static final int private_phone_cancel_service_hint;
    public static final int private_phone_change = 2131692294;
    public static final int private_phone_change_this_number = 2131692295;
    public static final int private_phone_choice_tip = 2131692296;
    public static final int private_phone_choose_edit_hint = 2131692297;
    public static final int private_phone_choose_edit_premium_hint = 2131692298;
    public static final int private_phone_choose_failed_hint_city_code = 2131692299;
    public static final int private_phone_choose_failed_hint_city_name = 2131692300;
    public static final int private_phone_choose_phone_num = 2131692301;
    public static final int private_phone_choose_premium_error_area_code;
    public static final int private_phone_choose_premium_error_digitals;
    public static final int private_phone_choose_premium_error_starting_with;
    public static final int private_phone_choose_premium_error_this;
    public static final int private_phone_choose_premium_error_toll;
    public static final int private_phone_choose_premium_select_digitals;
    public static final int private_phone_choose_premium_select_num = 2131692308;
    public static final int private_phone_choose_searching_text;
    public static final int private_phone_choose_select_num;
    public static final int private_phone_choose_text_hint = 2131692311;
    public static final int private_phone_choose_text_hint_premium;
    public static final int private_phone_choose_text_premium_hint = 2131692313;
    public static final int private_phone_choose_text_premium_hint_premium = 2131692314;
    public static final int private_phone_delete_number = 2131692315;
    public static final int private_phone_delete_this_number;
    public static final int private_phone_dialog_applying_second = 2131692317;
    public static final int private_phone_dialog_applying_second_text;
    public static final int private_phone_dialog_get_phone_status_failed = 2131692319;
    public static final int private_phone_dialog_no_credit = 2131692320;
    public static final int private_phone_dialog_no_credit_text = 2131692321;
    public static final int private_phone_dialog_search_phone_failed;
    public static final int private_phone_dialog_setting_donot_set_dt_number = 2131692323;
    public static final int private_phone_dialog_setting_save_failed_text;
    public static final int private_phone_dialog_setting_save_ok_text;
    public static final int private_phone_dialog_unavailable;
    public static final int private_phone_dialog_unavailable_text;
    public static final int private_phone_dialog_verify = 2131692328;
    public static final int private_phone_dialog_verify_email = 2131692329;
    /**
     * Even with no field declared between them, consecutive literals do not always differ by one.
     * 2131692329 above is followed directly by 2131692331 here, so no value can be worked out by
     * counting declarations.
     */
    public static final int private_phone_dialog_verify_phone = 2131692331;
    public static final int private_phone_dialog_verify_phone_text = 2131692332;
    public static final int private_phone_dialog_voicemail;
    public static final int private_phone_dialog_voicemail_no_credit_text;
    public static final int private_phone_dialog_voicemail_open_failed_text;
    public static final int private_phone_dialog_voicemail_open_ok_text;
    public static final int private_phone_dialog_voicemail_required;
    public static final int private_phone_dialog_voicemail_required_low_balance_text;
    public static final int private_phone_dialog_voicemail_required_text = 2131692339;
    public static final int private_phone_dialog_voicemail_text;
    public static final int private_phone_dialog_voicemail_time_less_text;
    public static final int private_phone_dialog_voicemail_upload_failed_text;
    public static final int private_phone_dialog_voicemail_upload_ok_text;
    public static final int private_phone_do_not_disturb = 2131692344;
    public static final int private_phone_edit = 2131692345;
    public static final int private_phone_expire_days;
    public static final int private_phone_expire_get = 2131692347;
    public static final int private_phone_expire_num = 2131692348;
    public static final int private_phone_expire_will = 2131692349;
    public static final int private_phone_expire_will_expire = 2131692350;
    public static final int private_phone_expire_will_expire_renew;
    public static final int private_phone_expired;
    public static final int private_phone_expired_buffer_day = 2131692353;
    public static final int private_phone_expired_when_call_another;
    public static final int private_phone_expired_when_call_new;
    public static final int private_phone_expired_when_send_message_another;
    public static final int private_phone_expired_when_send_message_new;
    public static final int private_phone_expiring_auto_renew;
    public static final int private_phone_expiring_buffer_but_low_balance;
    public static final int private_phone_expiring_buffer_low_balance_tip;
    public static final int private_phone_expiring_days;
    public static final int private_phone_expiring_enough_renew;
    public static final int private_phone_expiring_expire_but_low_balance;
    public static final int private_phone_expiring_low_balance_renew_tip;
    public static final int private_phone_expiring_renew = 2131692365;
    public static final int private_phone_expiring_renew_but_low_balance;
    public static final int private_phone_get_a_phone_num;
    public static final int private_phone_get_a_phone_num_now = 2131692368;
    public static final int private_phone_get_phone_num = 2131692369;
    public static final int private_phone_get_worldwide_numbers = 2131692370;
    public static final int private_phone_login_text;
    public static final int private_phone_manage_the_number = 2131692372;
    public static final int private_phone_manage_the_number_hint = 2131692373;
    public static final int private_phone_mgr;
    public static final int private_phone_mgr_get_tip_one = 2131692375;
    public static final int private_phone_mgr_get_tip_three = 2131692376;
    public static final int private_phone_mgr_get_tip_two = 2131692377;
    public static final int private_phone_mgr_get_title = 2131692378;
    public static final int private_phone_mgr_name;
    public static final int private_phone_mgr_new = 2131692380;
    public static final int private_phone_mgr_primary = 2131692381;
    public static final int private_phone_mgr_provision;
    public static final int private_phone_mgr_since;
    public static final int private_phone_mgr_tip = 2131692384;
    public static final int private_phone_monthly_expiring_enough_renew;
    public static final int private_phone_monthly_renew_tip = 2131692386;
    public static final int private_phone_mute = 2131692387;
    public static final int private_phone_mute_block;
    public static final int private_phone_mute_how_to_block_one = 2131692389;
    public static final int private_phone_mute_how_to_block_three = 2131692390;
    public static final int private_phone_mute_how_to_block_tip = 2131692391;
    public static final int private_phone_mute_how_to_block_two = 2131692392;
    public static final int private_phone_mute_sms = 2131692393;
    public static final int private_phone_mute_unblock;
    public static final int private_phone_mute_who_blocked_add = 2131692395;
    public static final int private_phone_mute_who_blocked_one = 2131692396;
    public static final int private_phone_mute_who_blocked_three = 2131692397;
    public static final int private_phone_mute_who_blocked_tip = 2131692398;
    public static final int private_phone_mute_who_blocked_two = 2131692399;
    public static final int private_phone_note = 2131692400;
    public static final int private_phone_port_out_this_number = 2131692401;
    public static final int private_phone_purchase_btn_text;
    public static final int private_phone_renew_now;
    public static final int private_phone_renew_phone_num;
    public static final int private_phone_renew_tip = 2131692405;
    public static final int private_phone_secretary_text;
    public static final int private_phone_setting_change = 2131692407;
    public static final int private_phone_setting_change_dialog;
    public static final int private_phone_setting_change_dialog_tip;
    public static final int private_phone_setting_change_dialog_tip_low;
    public static final int private_phone_setting_expiring_buffer_tip;
    public static final int private_phone_setting_forward = 2131692412;
    public static final int private_phone_setting_forward_cost_reminder = 2131692413;
    public static final int private_phone_setting_forward_set_number = 2131692414;
    public static final int private_phone_setting_mute = 2131692415;
    public static final int private_phone_setting_note;
    public static final int private_phone_setting_note_tip;
    public static final int private_phone_setting_primary = 2131692418;
    public static final int private_phone_setting_suspend = 2131692419;
    public static final int private_phone_signup_text;
    public static final int private_phone_sold_out;
    public static final int private_phone_specific_will_expire;
    public static final int private_phone_suspend_this_number = 2131692423;
    public static final int private_phone_title;
    public static final int private_phone_us_note = 2131692425;
    public static final int private_phone_us_note_cretain;
    public static final int private_phone_us_note_cretain_tip_buy_to_keep = 2131692427;
    public static final int private_phone_us_note_cretain_tip_buy_to_keep_for_telos;
    public static final int private_phone_us_note_cretain_tip_free_to_keep;
    public static final int private_phone_us_note_cretain_tip_premium_toll_free_to_keep = 2131692430;
    public static final int private_phone_us_note_cretain_tip_premium_toll_free_to_keep_for_telos;
    public static final int private_phone_us_note_cretain_tip_s = 2131692432;
    public static final int private_phone_us_note_cretain_tip_will_expire;
    /**
     * Every literal is a positive int below Integer.MAX_VALUE (2147483647). The largest one,
     * 2131692434 here, leaves 15791213 of headroom, and the span from the first literal,
     * 2131692048, to this one is 386.
     */
    public static final int private_phone_us_note_cretain_title = 2131692434;
    public static final int private_phone_us_note_tip;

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

    // Strings of the VPN screens, which no number above covers: each takes the generated
    // R.string value of its name.
    public static final int dc_connect = R.string.dc_connect;
    public static final int dc_connecting = R.string.dc_connecting;
    public static final int dc_credit = R.string.dc_credit;
    public static final int dc_disconnect = R.string.dc_disconnect;
    public static final int dc_infomation = R.string.dc_infomation;
    public static final int dc_netflix = R.string.dc_netflix;
    public static final int dc_off = R.string.dc_off;
    public static final int dc_on = R.string.dc_on;
    public static final int dc_youtube = R.string.dc_youtube;

    // Values of the ids that are declared in the other parts of this class.
    static
    {
        // No name set here is a compile-time constant, because its value is not given in its
        // declaration. It cannot be a switch case label or annotation value, and it is not copied
        // into other classes. Reading one from another class first initializes StringIds.
        blocked_sensitive_sms_renew_phone_by_year_tip = 2131689685;
        // The JVM runs this block once, top to bottom, while holding the class-initialization
        // lock. Any thread that sees StringIds as initialized sees every assignment here. A name
        // read during that run, before its line has executed, still holds 0.
        bluetooth_headset_is_on = 2131689687;
        // This block starts at 2131689685, below broadcast_list's 2131689692 in the list above. So
        // this block and that list are split by name, not by value range, and the values of one
        // fall between those of the other.
        broadcast_create_tip = 2131689691;
        broadcast_sms_tip = 2131689693;
        // btn_continue (2131689694), Continue_call (2131689475) and continue_boda (2131690381) are
        // three different ids. Case and wording both matter.
        btn_continue = 2131689694;
        c_call_1 = 2131689695;
        c_call_2 = 2131689696;
        c_call_3 = 2131689697;
        // The call_ names that follow all sort after call itself, 2131689699, because a shorter
        // name that is a prefix of a longer one comes first.
        call = 2131689699;
        call_add_friend_to_call = 2131689701;
        call_answering = 2131689702;
        call_as_a_listener_alert = 2131689703;
        call_busy = 2131689705;
        call_button_addtogroupcall = 2131689706;
        call_button_answeraddtocurrentcall = 2131689707;
        call_button_endcurrentcallanswer = 2131689708;
        call_button_ignore = 2131689709;
        // call_call_failed (2131689710) and call_failed (2131689726) are separate ids, as is
        // pstn_call_failed_content. Each name points at its own string.
        call_call_failed = 2131689710;
        call_call_inprogress_alert_when_new_call = 2131689711;
        call_callee_number = 2131689712;
        call_caller_number = 2131689713;
        call_calling = 2131689714;
        call_cannot_delete_group_when_in_call = 2131689715;
        call_disconnected = 2131689717;
        call_end_group_call = 2131689718;
        call_end_group_call_confirm = 2131689719;
        call_error_occured = 2131689720;
        call_error_occurred_email_subject = 2131689721;
        call_error_occurred_magicjack_detail = 2131689722;
        call_error_occurred_suggest_reboot_detail = 2131689724;
        call_fail_to_join_call = 2131689725;
        // The call_failed_ ids run from 2131689727 to 2131689731 with no breaks, then
        // call_failed_sip_failed_cannot_reach is 2131689732. The reason a call failed picks which
        // of these names is used; this class holds no mapping from reason to id.
        call_failed = 2131689726;
        call_failed_balance_not_enough = 2131689727;
        call_failed_calling_busy = 2131689728;
        call_failed_calling_not_answer = 2131689729;
        call_failed_invalid_number = 2131689730;
        call_failed_other = 2131689731;
        call_failed_sip_failed_cannot_reach = 2131689732;
        call_forward_notification = 2131689733;
        call_freecall_unavailable = 2131689734;
        call_freecall_unavailable_using_phone_call = 2131689735;
        call_history_blocked_calls = 2131689737;
        call_history_recording_time = 2131689739;
        call_history_voicemail_time = 2131689740;
        call_ignore_addtocurrentcall_endandanswer = 2131689741;
        call_ignore_addtogroupcall = 2131689742;
        call_ignore_addtogroupcall_endandanswer = 2131689743;
        call_ignore_endandanswer = 2131689744;
        call_ignore_endandanswer_calling = 2131689745;
        call_in_another_call_hint = 2131689746;
        call_in_answer = 2131689747;
        call_in_pickup = 2131689749;
        call_listen_only = 2131689752;
        call_message = 2131689754;
        // call_msg_busy to call_msg_start are nine consecutive ids, 2131689755 + 8 = 2131689763.
        // call_message, 2131689754, sorts just before them because 'e' comes before 's'.
        call_msg_busy = 2131689755;
        call_msg_cancel = 2131689756;
        call_msg_declined = 2131689757;
        call_msg_end = 2131689758;
        call_msg_hint = 2131689759;
        call_msg_miss = 2131689760;
        call_msg_notanswer = 2131689761;
        call_msg_show = 2131689762;
        call_msg_start = 2131689763;
        call_new_call_not_allowed_when_have_incoming_call = 2131689767;
        call_no_one_in_the_call = 2131689768;
        call_on_call = 2131689769;
        call_out_end = 2131689770;
        call_promote_speaker_alert = 2131689771;
        call_promote_speaker_failed = 2131689772;
        call_quality_feedback_above_good_facebook_detail = 2131689777;
        call_quality_feedback_above_good_one_day = 2131689780;
        call_quality_feedback_above_good_weixin_detail = 2131689783;
        call_quality_recommend_callback = 2131689793;
        call_quality_recommend_callback_choose = 2131689794;
        call_quality_recommend_din = 2131689795;
        call_quality_recommend_din_choose = 2131689796;
        call_rates_unsupported_destination = 2131689800;
        call_reconnecting_failed = 2131689801;
        call_recording_cant_play_in_call = 2131689802;
        call_recording_cant_play_in_regularcall = 2131689803;
        // The renewal ids come in notification and secretary pairs, each pair adjacent. failed is
        // 2131689806 and 2131689807, success is 2131689808 and 2131689809, and will_renewal is
        // 2131689810 and 2131689811.
        call_recording_renewal_failed_notification = 2131689806;
        call_recording_renewal_failed_secretary = 2131689807;
        call_recording_renewal_success_notification = 2131689808;
        call_recording_renewal_success_secretary = 2131689809;
        call_recording_will_renewal_notification = 2131689810;
        call_recording_will_renewal_secretary = 2131689811;
        call_recordings_processing = 2131689821;
        call_recordings_processing_timeout = 2131689823;
        call_recordings_push_expire = 2131689824;
        call_recordings_push_forward_ok = 2131689825;
        call_recordings_push_ready = 2131689826;
        call_regular_call = 2131689835;
        call_reqeust_speaker_nohost = 2131689836;
        call_telephonycall_ongoing_alert = 2131689853;
        // The call_test_ ids span 2131689857 to 2131689888 and are not consecutive. Their order is
        // by name, so for_place_call_local (2131689869) comes before for_place_call_other
        // (2131689871).
        call_test_btn_next = 2131689857;
        call_test_first_end_dialog_text = 2131689862;
        call_test_for_place_call_callback = 2131689863;
        call_test_for_place_call_choose_callback = 2131689864;
        call_test_for_place_call_choose_local_dial_in = 2131689865;
        call_test_for_place_call_help_link = 2131689867;
        call_test_for_place_call_internet = 2131689868;
        call_test_for_place_call_local = 2131689869;
        call_test_for_place_call_other = 2131689871;
        call_test_poor_network_condition_btn_call = 2131689878;
        call_test_poor_network_condition_content = 2131689879;
        call_test_poor_network_condition_title = 2131689880;
        call_test_repeat_test = 2131689884;
        call_test_result_bad_text = 2131689885;
        call_test_result_good_text = 2131689886;
        call_test_submit_dialog_text = 2131689887;
        call_test_submit_dialog_title = 2131689888;
        call_text_not_free_secretary = 2131689891;
        call_text_not_free_tip = 2131689892;
        call_to = 2131689893;
        call_to_cancel = 2131689894;
        call_user_disconnected = 2131689895;
        callback_dialog_detail = 2131689897;
        callback_phone_number_select_tip = 2131689901;
        callerid_china_dialog_content = 2131689907;
        callerid_china_dialog_title = 2131689908;
        callerid_setting_contact_anonymous_call = 2131689912;
        callerid_setting_contact_edit_callerid = 2131689914;
        callerid_setting_select_dialog_note = 2131689915;
        callerid_setting_select_dialog_title = 2131689916;
        callerid_title = 2131689917;
        calling_rate_querying = 2131689919;
        // Carrier names sort by character code, not by how they read. CHT (2131689922) comes
        // before Chungwa (2131689923) because 'H' is below 'h'. TWM and TWN (2131689927,
        // 2131689928) come before TaiwanMobile (2131689929) because 'W' is below 'a'.
        calling_rates_carrier_CHT = 2131689922;
        calling_rates_carrier_Chungwa = 2131689923;
        calling_rates_carrier_FarEastTone = 2131689924;
        calling_rates_carrier_Others = 2131689925;
        calling_rates_carrier_Pager = 2131689926;
        calling_rates_carrier_TWM = 2131689927;
        calling_rates_carrier_TWN = 2131689928;
        calling_rates_carrier_TaiwanMobile = 2131689929;
        calling_rates_carrier_Vibo = 2131689930;
        calling_rates_selector_title = 2131689934;
        calling_rates_text_connect = 2131689936;
        // Upper-case suffixes come first. Faxing to Satellite take 2131689939 to 2131689945, then
        // the lower-case premium and special take 2131689946 and 2131689947, even though all nine
        // are rate types.
        calling_rates_type_Faxing = 2131689939;
        calling_rates_type_Landline = 2131689940;
        calling_rates_type_Mobile = 2131689941;
        calling_rates_type_Other = 2131689942;
        calling_rates_type_Paging = 2131689943;
        calling_rates_type_PersonalNumber = 2131689944;
        calling_rates_type_Satellite = 2131689945;
        calling_rates_type_premium = 2131689946;
        calling_rates_type_special = 2131689947;
        can_not_find_conference = 2131689951;
        canada = 2131689952;
        // cancel (2131689953) is a different id from tip_cancel (2131693029) and from Cancle_call
        // (2131689474). A screen that shows one does not show the others.
        cancel = 2131689953;
        cannot_make_phone_call_cause_phone_number_suspend = 2131689956;
        catalog_name_favorites = 2131689957;
        change_language_dialog_title = 2131689958;
        change_language_restart_elrania = 2131689959;
        change_linkphone_dialog_text = 2131689960;
        change_number = 2131689961;
        change_to_free_failed = 2131689962;
        change_to_payment_failed = 2131689963;
        chat_broadcast_unread = 2131689965;
        chat_broadcast_user_read = 2131689966;
        chat_menu_cancel_stickyontop = 2131689968;
        chat_menu_stickyontop = 2131689969;
        chat_setting_message_signature_text = 2131689976;
        check_callback_rate_message_cost = 2131689980;
        check_callback_rate_message_rate = 2131689981;
        check_in_ok_text = 2131689982;
        checkin_acount_blance_number = 2131689984;
        checkin_app1 = 2131689985;
        checkin_app1_china = 2131689986;
        checkin_app2 = 2131689987;
        checkin_app2_china = 2131689988;
        // checkin_bottom_1 to checkin_bottom_3 are consecutive. checkin_bottom_1 + n gives
        // checkin_bottom_(n+1) for n from 0 to 2: 2131689989 + 2 = 2131689991.
        checkin_bottom_1 = 2131689989;
        checkin_bottom_2 = 2131689990;
        checkin_bottom_3 = 2131689991;
        checkin_checkin_coupon_extra_credits1 = 2131689993;
        checkin_checkin_coupon_extra_credits2 = 2131689994;
        checkin_coupon = 2131689995;
        checkin_earn_more_credits_share_inchina = 2131689999;
        checkin_level_benefits_full = 2131690002;
        checkin_level_earn_secretary = 2131690007;
        checkin_level_lost_pushmessage = 2131690009;
        checkin_level_lost_secretary = 2131690010;
        // The order here is by spelling, not by count. one is 2131690016, three is 2131690017 and
        // two is 2131690018, so the middle value belongs to three. Rising values do not imply a
        // rising number in the name.
        checkin_level_message_one = 2131690016;
        checkin_level_message_three = 2131690017;
        checkin_level_message_two = 2131690018;
        checkin_level_sum_credits = 2131690021;
        checkin_level_sum_purchased_credits = 2131690022;
        checkin_level_title_full = 2131690024;
        checkin_level_title_two = 2131690026;
        checkin_level_upgrade_pushmessage = 2131690031;
        checkin_level_upgrade_secretary = 2131690032;
        checkin_notification_remind_text = 2131690035;
        checkin_result_nocoupon = 2131690039;
        checkin_result_ok = 2131690040;
        checkin_result_repeat = 2131690041;
        china = 2131690045;
        china_dial_china_content = 2131690046;
        china_dial_china_link = 2131690047;
        choose_plan_certain_conditions = 2131690051;
        choose_plan_credits = 2131690057;
        choose_plan_dollar = 2131690060;
        choose_plan_footer_certain_conditions = 2131690061;
        choose_plan_footer_certain_conditions_other = 2131690062;
        choose_plan_footer_certain_conditions_uk = 2131690063;
        choose_plan_getting_list = 2131690065;
        choose_plan_google_play_product_not_enough = 2131690068;
        choose_plan_hint_change = 2131690069;
        choose_plan_hint_choose = 2131690070;
        choose_plan_html_dot = 2131690072;
        choose_plan_minutes = 2131690073;
        choose_plan_month = 2131690074;
        choose_plan_pay_as_you_go = 2131690077;
        choose_plan_pay_per_minute = 2131690078;
        choose_plan_texts = 2131690079;
        choose_plan_title = 2131690080;
        choose_plan_title_change = 2131690081;
        choose_plan_unlimited = 2131690082;
        choose_plan_unlimited_with_dot = 2131690085;
        choose_plan_year = 2131690088;
        clean_master_app = 2131690091;
        clean_master_step = 2131690092;
        clear_all_messages_warning = 2131690095;
        clear_blocked_calls_record_tip = 2131690097;
        clear_blocked_calls_record_title = 2131690098;
        clear_call_history_warning = 2131690100;
        clear_temp_files_warning_content = 2131690105;
        clear_temp_files_warning_titile = 2131690106;
        clear_video_messages = 2131690107;
        clear_voice_messages_warning = 2131690110;
        close = 2131690112;
        cm_batter_doctor_app = 2131690113;
        cm_battery_doctor_step = 2131690114;
        collect_apps_info_tip = 2131690115;
        // Each notify id is followed by its _link id, one higher. lowbalance_renew_notify is
        // 2131690150 with its link at 2131690151, and will_renew_notify is 2131690152 with its
        // link at 2131690153.
        common_private_phone_lowbalance_renew_notify = 2131690150;
        common_private_phone_lowbalance_renew_notify_link = 2131690151;
        common_private_phone_will_renew_notify = 2131690152;
        common_private_phone_will_renew_notify_link = 2131690153;
        compose_elrania_search_hint = 2131690156;
        // The conference_call_ ids span 2131690157 to 2131690258, about a hundred values, and skip
        // values within that span. Position by name is the only order they keep.
        conference_call = 2131690157;
        conference_call_access_code = 2131690158;
        conference_call_already_invited = 2131690159;
        conference_call_attendees = 2131690160;
        conference_call_calling = 2131690161;
        conference_call_cancel_error = 2131690162;
        conference_call_cancel_meeting = 2131690163;
        conference_call_cancel_meeting_dialog_content = 2131690164;
        conference_call_cancel_message = 2131690165;
        conference_call_cancel_secretary = 2131690166;
        conference_call_conference = 2131690167;
        conference_call_contact_list = 2131690168;
        conference_call_contact_list_elrania_id = 2131690169;
        conference_call_contact_list_elrania_name = 2131690170;
        conference_call_contact_list_email = 2131690171;
        conference_call_contact_list_phone = 2131690172;
        conference_call_cost_credit_message = 2131690173;
        conference_call_cost_credit_secretary = 2131690174;
        conference_call_create_error = 2131690175;
        conference_call_create_message = 2131690176;
        conference_call_create_secretary = 2131690177;
        conference_call_creator = 2131690178;
        conference_call_date = 2131690179;
        // The time units are separate ids in name order, not duration order. day is 2131690180,
        // hour 2131690195, min 2131690198, month 2131690210 and year 2131690258.
        conference_call_day = 2131690180;
        conference_call_delete = 2131690181;
        conference_call_delete_error = 2131690182;
        conference_call_delete_meeting = 2131690183;
        conference_call_delete_meeting_dialog_content = 2131690184;
        // dtmf_patten (2131690187) and dtmf_patten_local (2131690188) are two ids. The one with
        // the suffix sorts second.
        conference_call_dtmf_patten = 2131690187;
        conference_call_dtmf_patten_local = 2131690188;
        conference_call_get_detail_error = 2131690191;
        conference_call_get_list_error = 2131690192;
        conference_call_host = 2131690194;
        conference_call_hour = 2131690195;
        conference_call_join_conference = 2131690197;
        conference_call_min = 2131690198;
        conference_call_modify_attendees_message = 2131690199;
        conference_call_modify_attendees_secretary = 2131690200;
        conference_call_modify_date_message = 2131690201;
        conference_call_modify_date_secretary = 2131690202;
        conference_call_modify_error = 2131690203;
        conference_call_modify_message = 2131690204;
        conference_call_modify_outline_message = 2131690205;
        conference_call_modify_outline_secretary = 2131690206;
        conference_call_modify_secretary = 2131690207;
        conference_call_modify_theme_message = 2131690208;
        conference_call_modify_theme_secretary = 2131690209;
        conference_call_month = 2131690210;
        conference_call_not_exist = 2131690213;
        conference_call_on_call = 2131690215;
        conference_call_people = 2131690216;
        conference_call_ready_to_begin_message = 2131690217;
        conference_call_ready_to_begin_secretary = 2131690218;
        conference_call_remind = 2131690219;
        conference_call_remind_attendees = 2131690220;
        conference_call_remind_attendees_dialog_message = 2131690221;
        conference_call_remind_attendees_dialog_title = 2131690222;
        conference_call_remind_error = 2131690223;
        conference_call_remind_success = 2131690224;
        conference_call_reuse = 2131690226;
        conference_call_schedule_attendees_people = 2131690230;
        conference_call_schedule_finish_dialog_content = 2131690232;
        conference_call_schedule_max_attendees_dialog_content = 2131690233;
        conference_call_schedule_max_attendees_response = 2131690234;
        conference_call_schedule_no_attendees_dialog_content = 2131690235;
        conference_call_schedule_remind_dialog_content = 2131690238;
        conference_call_schedule_remind_dialog_title = 2131690239;
        // The three remind choices sort by word. half_hour is 2131690240, one_hour 2131690241 and
        // quarter_hour 2131690242, so their values say nothing about the length of time.
        conference_call_schedule_remind_half_hour = 2131690240;
        conference_call_schedule_remind_one_hour = 2131690241;
        conference_call_schedule_remind_quarter_hour = 2131690242;
        conference_call_schedule_wrong_date = 2131690244;
        conference_call_selected = 2131690245;
        conference_call_send_sms_failed_message = 2131690246;
        conference_call_send_sms_failed_secretary = 2131690247;
        conference_call_share_invite_attendees = 2131690250;
        conference_call_share_remind_via_sms_or_email = 2131690251;
        conference_call_start_meeting = 2131690252;
        conference_call_today = 2131690256;
        conference_call_view_detail = 2131690257;
        conference_call_year = 2131690258;
        conference_not_activated = 2131690260;
        conference_notify_has_read = 2131690262;
        conference_notify_state_read = 2131690263;
        confirm = 2131690265;
        contact_elrania_facebook_search = 2131690272;
        contact_elrania_no_user_tip = 2131690285;
        contact_elrania_no_user_tip_pad = 2131690287;
        contact_elrania_no_user_tip_phone = 2131690288;
        contact_elrania_no_user_tip_private_phone = 2131690289;
        contact_elrania_search = 2131690290;
        contact_find_email_warning_content = 2131690300;
        contact_find_email_warning_tile = 2131690301;
        contact_info_create = 2131690303;
        contact_info_invite_eamil = 2131690305;
        contact_info_send_emial_invatation = 2131690307;
        contact_info_send_invatation = 2131690308;
        contact_saved = 2131690312;
        contact_selected_tip = 2131690313;
        contact_us = 2131690314;
        contacts = 2131690315;
        contacts_add_notes = 2131690316;
        contacts_delete_contact = 2131690317;
        contacts_edit_title = 2131690318;
        contacts_find_add = 2131690319;
        contacts_find_add_result_notice = 2131690320;
        contacts_find_add_result_notice_myself = 2131690321;
        contacts_info_user_deactive_dialog = 2131690329;
        contacts_operations_bar_text_add_favorite = 2131690330;
        contacts_operations_bar_text_favorite = 2131690332;
        contacts_operations_bar_text_remove_favorite = 2131690333;
        // The contacts_type_ ids run from aim at 2131690334 to yahoo at 2131690380. They skip a
        // value after other (2131690361), so other_fax is 2131690363. Code cannot find a type's id
        // from its position in an alphabet.
        contacts_type_aim = 2131690334;
        contacts_type_anniversary = 2131690335;
        contacts_type_assistant = 2131690336;
        contacts_type_blog = 2131690337;
        contacts_type_brother = 2131690338;
        contacts_type_callback = 2131690339;
        contacts_type_car = 2131690340;
        contacts_type_child = 2131690341;
        contacts_type_company_main = 2131690342;
        contacts_type_domestic_partner = 2131690343;
        contacts_type_father = 2131690344;
        contacts_type_fax_home = 2131690345;
        contacts_type_fax_work = 2131690346;
        contacts_type_friend = 2131690347;
        contacts_type_ftp = 2131690348;
        contacts_type_google_talk = 2131690349;
        contacts_type_home = 2131690350;
        contacts_type_homepage = 2131690351;
        contacts_type_icq = 2131690352;
        contacts_type_isdn = 2131690353;
        contacts_type_jabber = 2131690354;
        contacts_type_main = 2131690355;
        contacts_type_manager = 2131690356;
        contacts_type_mms = 2131690357;
        contacts_type_mobile = 2131690358;
        contacts_type_mother = 2131690359;
        contacts_type_netmeeting = 2131690360;
        contacts_type_other = 2131690361;
        contacts_type_other_fax = 2131690363;
        contacts_type_pager = 2131690364;
        contacts_type_parent = 2131690365;
        contacts_type_partner = 2131690366;
        contacts_type_profile = 2131690367;
        contacts_type_qq = 2131690368;
        contacts_type_radio = 2131690369;
        contacts_type_referred_by = 2131690370;
        contacts_type_relative = 2131690371;
        contacts_type_sister = 2131690372;
        contacts_type_skype = 2131690373;
        contacts_type_spouse = 2131690374;
        contacts_type_telex = 2131690375;
        contacts_type_tty_tdd = 2131690376;
        contacts_type_work = 2131690377;
        contacts_type_work_mobile = 2131690378;
        contacts_type_work_pager = 2131690379;
        contacts_type_yahoo = 2131690380;
        continue_boda = 2131690381;
        // The upper-case country names, Bangladesh to Philippines, take 2131690383 to 2131690389.
        // They come before country_code (2131690390) and the lower-case country_india and
        // country_us_canada because upper-case letters sort first.
        country_Bangladesh = 2131690383;
        country_Cuba = 2131690384;
        country_Mexico = 2131690385;
        country_Nepal = 2131690386;
        country_Nigeria = 2131690387;
        country_Pakistan = 2131690388;
        country_Philippines = 2131690389;
        country_code = 2131690390;
        country_india = 2131690391;
        country_us_canada = 2131690392;
        create_broadcast = 2131690399;
        create_group_failed = 2131690401;
        create_group_notice = 2131690402;
        credit_credits = 2131690408;
        credit_get_telos_credits = 2131690414;
        credit_need_to_buy = 2131690416;
        credits = 2131690421;
        credits_expire_remind = 2131690422;
        credits_expire_remind_link = 2131690423;
        creidts_per_min = 2131690425;
        creidts_per_text = 2131690426;
        current_location_not_available = 2131690427;
        data_transfer = 2131690429;
        data_transfer_begin = 2131690430;
        data_transfer_notify = 2131690431;
        data_transfer_to_new_app = 2131690432;
        data_transfer_web_title = 2131690433;
        // day (2131690435), day_y (2131690436) and days (2131690437) are three ids. day_y sorts
        // before days because '_' is below 's'.
        day = 2131690435;
        day_y = 2131690436;
        days = 2131690437;
        deactivate_by_deviceid = 2131690438;
        deactivate_by_deviceid_hint = 2131690439;
        deactivate_confirm = 2131690440;
        deactivate_confirm_hint = 2131690441;
        deactivate_confirm_note = 2131690442;
        deactivate_ok_cove_elrania = 2131690446;
        deactivate_progess_tip = 2131690448;
        deactivate_text_failed = 2131690449;
        deactivate_text_failed_timeout = 2131690450;
        deactivate_text_incall = 2131690451;
        deactivate_text_ok = 2131690452;
        deactivating = 2131690453;
        deactive_no_content = 2131690455;
        deactive_no_title = 2131690456;
        deactive_not_last_content = 2131690457;
        default_country_name = 2131690458;
        delete = 2131690461;
        delete_calling_plan = 2131690462;
        delete_calling_plan_confim_content = 2131690463;
        delete_calling_plan_email_tip = 2131690464;
        delete_calling_plan_title = 2131690466;
        delete_contact_confirm = 2131690467;
        delete_expired_phone_number_tip = 2131690468;
        delete_friend = 2131690469;
        delete_friend_alert_dialog_content = 2131690470;
        delete_group_notice = 2131690471;
        delete_groupuser_alert_dialog_content = 2131690472;
        delete_photos = 2131690473;
        delete_photos_descript = 2131690474;
        delete_ported_out_phone_number_tip = 2131690475;
        delete_private_number_deletePhoneNumber_text = 2131690476;
        delete_private_number_deletePhoneNumber_title = 2131690477;
        delete_private_number_deleteorsuspend_text = 2131690478;
        delete_private_number_deleteorsuspend_title = 2131690479;
        deliver_failed_des_redo = 2131690483;
        details = 2131690484;
        devices_activate_receive_btn = 2131690485;
        devices_activate_receive_btn_me = 2131690486;
        devices_activate_text_if = 2131690488;
        devices_email_activate_receive_text = 2131690490;
        devices_facebook_activate_receive_text = 2131690493;
        devices_phonenum_activate_receive_notme_text = 2131690495;
        devices_phonenum_activate_receive_text = 2131690496;
        devices_phonenum_activate_text = 2131690497;
        dialog_broadcast_sms = 2131690499;
        dialog_broadcast_sms_tip = 2131690500;
        dialog_broadcast_tip = 2131690501;
        dialog_call_myself_content = 2131690502;
        dialog_change_mode_to_free = 2131690504;
        dialog_change_mode_to_free_note = 2131690505;
        dialog_change_mode_to_free_title = 2131690506;
        dialog_change_mode_to_free_wait = 2131690507;
        dialog_change_mode_to_payment = 2131690508;
        dialog_disconnected_connecting = 2131690511;
        dialog_disconnected_disconnected = 2131690512;
        dialog_disconnected_retry = 2131690513;
        dialog_duplicate_country_code_pstn_descript = 2131690517;
        dialog_duplicate_country_code_pstn_try = 2131690520;
        dialog_free_over_message = 2131690521;
        dialog_free_over_title = 2131690522;
        dialog_group_sms = 2131690526;
        dialog_kickoff_message = 2131690528;
        dialog_purchase_plan_credits = 2131690529;
        dialog_purchase_plan_credits_not_enough = 2131690530;
        dialog_purchase_unlimited_texts_plan_message = 2131690531;
        dialog_purchase_unlimited_texts_plan_title = 2131690532;
        dialog_server_maintenance = 2131690556;
        dialog_server_maintenance_minute = 2131690557;
        din_choose_success = 2131690561;
        elrania_call = 2131690566;
        elrania_contact_name = 2131690567;
        elrania_followlist_dingtoneid = 2131690571;
        elrania_followlist_id = 2131690573;
        elrania_followlist_ignore_content = 2131690574;
        elrania_friend_request_list_title = 2131690576;
        elrania_id = 2131690577;
        elrania_id_id = 2131690578;
        elrania_pstncall_list_title = 2131690579;
        elrania_users = 2131690580;
        dingtonepassword = 2131690581;
        disclaimer_of_call_recording = 2131690582;
        disclaimer_of_call_recording_link = 2131690583;
        disconnect_facebook_server = 2131690584;
        disenable_voice_mail_by_mute_call = 2131690585;
        download_hdimage_fail = 2131690587;
        draft = 2131690588;
        du_speed_booster_app = 2131690591;
        du_speed_booster_step = 2131690592;
        edit = 2131690595;
        email = 2131690598;
        email_entire_conversation = 2131690601;
        email_is_empty = 2131690603;
        email_link_address = 2131690604;
        email_link_successed = 2131690605;
        email_remove = 2131690606;
        email_replace = 2131690607;
        email_replace_text = 2131690608;
        email_text = 2131690609;
        email_title = 2131690610;
        email_verify_address = 2131690611;
        enable = 2131690612;
        end = 2131690613;
        enter_access_code = 2131690614;
        error = 2131690616;
        error_msg_load_so = 2131690617;
        error_play_audio = 2131690618;
        error_same_email_activating_now = 2131690619;
        // The digits in these names are compared as characters, and their meaning is not held
        // here. 60208 comes before 60211, which comes before 60231, 60232 and 60330, so the ids
        // run 2131690620 to 2131690626 in that order. Each code that has a title has it one above
        // its text.
        error_warning_60208_text = 2131690620;
        error_warning_60208_title = 2131690621;
        error_warning_60211_text = 2131690622;
        error_warning_60231_text = 2131690623;
        error_warning_60231_title = 2131690624;
        error_warning_60232_text = 2131690625;
        error_warning_60330_text = 2131690626;
        error_warning_activation_else_text = 2131690627;
        error_warning_activation_else_title = 2131690628;
        facebook_already_bind = 2131690631;
        facebook_loading_xmpp = 2131690641;
        facebook_login_text = 2131690642;
        facebook_publish_failed = 2131690646;
        facebook_publish_succeed = 2131690647;
        failed = 2131690648;
        failed_submit = 2131690649;
        failed_to_activate_elrania = 2131690650;
        failed_to_add_contact = 2131690651;
        failed_to_send_access_code = 2131690652;
        faq = 2131690656;
        favorite = 2131690657;
        favorite_delete_dialog_content = 2131690661;
        favorite_delete_messages_dialog_content = 2131690662;
        favorite_voice_mail = 2131690663;
        favorite_voice_msg = 2131690664;
        feedback_calltext_rate_link = 2131690667;
        feedback_no_content_tip = 2131690676;
        feedback_norings_setting = 2131690679;
        feedback_purchase_credits = 2131690684;
        feedback_termofservice = 2131690686;
        feeling_lucky_coupon_text_ad = 2131690688;
        feeling_lucky_free_credits_text = 2131690690;
        feeling_lucky_special_text = 2131690692;
        // The four numbered titles are consecutive, so feeling_lucky_title_text_0 + n gives
        // feeling_lucky_title_text_n for n from 0 to 3. For example, 2131690694 + 2 = 2131690696.
        // With n = 4 the sum is 2131690698, which is feeling_lucky_title_text_not_ready, not a
        // fifth numbered title.
        feeling_lucky_title_text_0 = 2131690694;
        feeling_lucky_title_text_1 = 2131690695;
        feeling_lucky_title_text_2 = 2131690696;
        feeling_lucky_title_text_3 = 2131690697;
        feeling_lucky_title_text_not_ready = 2131690698;
        female = 2131690699;
        file_gone = 2131690700;
        find_yourself = 2131690707;
        finish = 2131690708;
        first_use_recall_popup_text = 2131690710;
        flurry_native_redeem_failed = 2131690714;
        flurry_native_redeem_reward_success = 2131690715;
        forgetpassword = 2131690718;
        forward = 2131690719;
        forward_number_sameas_private_number = 2131690720;
        free_call = 2131690721;
        free_call_keypad = 2131690722;
        free_msg_dialog_rightBtn = 2131690724;
        free_msg_dialog_text = 2131690725;
        free_over_tip = 2131690726;
        friend_accept_failed = 2131690728;
        friend_accept_success = 2131690729;
        friend_request_confirmed_content = 2131690730;
        friend_request_confirmed_title = 2131690731;
        friend_request_received_notice = 2131690733;
        friend_request_send_success = 2131690738;
        get_free_number_getting = 2131690747;
        get_free_number_getting_fail = 2131690748;
        get_free_number_title = 2131690751;
        get_new_private_phone_number = 2131690753;
        gift_transfer_lowversion_prompt = 2131690754;
        google_play_error_pending_tip_conent = 2131690759;
        google_play_service_not_installed = 2131690760;
        group = 2131690762;
        group_add_friend_to_group = 2131690763;
        group_add_friend_to_group_send_message = 2131690765;
        group_add_friend_to_group_sms_content = 2131690766;
        group_add_member_add_contact_friends = 2131690767;
        group_add_member_add_elrania_friends = 2131690768;
        group_add_member_invite_contact_friends = 2131690769;
        group_add_member_invite_dingone_friends = 2131690770;
        group_create_not_select_friends = 2131690773;
        group_create_tip = 2131690774;
        group_delete_member = 2131690775;
        group_dialog_delete_text = 2131690776;
        group_dialog_delete_title = 2131690777;
        group_dissolved = 2131690778;
        group_edit_btn_add = 2131690779;
        group_edit_btn_clear_history = 2131690780;
        group_edit_btn_delete = 2131690781;
        group_edit_btn_quit = 2131690782;
        group_edit_member = 2131690785;
        group_invite_request_approve_hint = 2131690789;
        group_inviter = 2131690790;
        group_name_contains_speical_char = 2131690793;
        group_name_exist = 2131690794;
        group_name_length_error_notice = 2131690795;
        group_no_member = 2131690796;
        group_sms_free_runout_tip = 2131690800;
        group_sms_to_large = 2131690801;
        groups = 2131690803;
        gv_number_cancel_portin_number_dialog_message = 2131690804;
        gv_number_cancel_portin_number_dialog_title = 2131690805;
        gv_number_cancel_portin_number_fail_message = 2131690806;
        gv_number_port_failed_illegal_info = 2131690807;
        gv_number_port_failed_invalid_zipcode = 2131690808;
        gv_number_port_failed_is_porting = 2131690809;
        gv_number_port_failed_unapproved_porting = 2131690810;
        gv_number_reactive_succeed_detail = 2131690811;
        gv_number_suspended_canceled = 2131690812;
        gv_number_suspended_keep_your_number = 2131690813;
        gv_number_suspended_keep_your_number_detail = 2131690814;
        gv_number_suspended_keep_your_number_note = 2131690815;
        gv_number_suspended_low_balance_detail = 2131690817;
        gv_number_suspended_reactive_note = 2131690819;
        gv_number_suspended_reactive_suspended_number = 2131690821;
        gv_number_suspended_reactive_suspended_number_detail = 2131690822;
        gv_number_suspended_reactive_suspended_number_note = 2131690823;
        gv_number_suspended_reason = 2131690825;
        gv_number_suspended_reason_days = 2131690826;
        help = 2131690828;
        history_call = 2131690832;
        history_call_forward_description = 2131690833;
        // Singular and plural units are separate ids. hour and hours are 2131690834 and
        // 2131690835, minute and minutes 2131690837 and 2131690838, and second and seconds
        // 2131690839 and 2131690840. The values skip 2131690836 between the hour and minute pairs.
        history_call_hour = 2131690834;
        history_call_hours = 2131690835;
        history_call_minute = 2131690837;
        history_call_minutes = 2131690838;
        history_call_second = 2131690839;
        history_call_seconds = 2131690840;
        history_clear_all_dialog_content = 2131690844;
        history_clear_all_dialog_title = 2131690845;
        history_detail_call_in = 2131690850;
        history_detail_call_out = 2131690851;
        history_detail_call_type_busy = 2131690852;
        history_detail_call_type_canceled = 2131690853;
        history_detail_call_type_declined = 2131690854;
        history_detail_call_type_forward = 2131690855;
        history_detail_call_type_missed = 2131690856;
        history_detail_info_no_elrania = 2131690857;
        history_item_warning_no_elrania = 2131690858;
        history_voice_message = 2131690861;
        history_voice_message_receive = 2131690862;
        history_warning_nogroup_member = 2131690863;
        how_to_earn_digntone_credits_tips_description = 2131690866;
        how_to_earn_digntone_credits_tips_title = 2131690867;
        how_to_earn_digntone_credits_tips_url = 2131690868;
        how_to_use_elrania_navigate1_content_text1 = 2131690869;
        how_to_use_elrania_navigate2_content_text1 = 2131690872;
        how_to_use_elrania_navigate3_content_text1 = 2131690874;
        how_to_use_elrania_tips_description = 2131690877;
        how_to_use_elrania_tips_title = 2131690878;
        how_to_use_elrania_tips_url = 2131690879;
        html_title = 2131690880;
        important_notice = 2131690889;
        // incorrect_acccess_code_text (2131690890) and incorrect_access_code (2131690891) are
        // different ids. Their near-identical names do not make them interchangeable.
        incorrect_acccess_code_text = 2131690890;
        incorrect_access_code = 2131690891;
        info = 2131690892;
        info_btn_invite_all = 2131690894;
        info_btn_invite_all_tip = 2131690895;
        inmobi_redeem_failed = 2131690900;
        inmobi_redeem_reward_success = 2131690901;
        input_empty = 2131690902;
        inte_topup_amount_from = 2131690905;
        inte_topup_amount_from_to = 2131690906;
        // The anti_fraud ids are consecutive, from all_phone_money_limit at 2131690907 to
        // pending_transaction at 2131690913, in name order.
        inte_topup_anti_fraud_all_phone_money_limit = 2131690907;
        inte_topup_anti_fraud_illegal_ip = 2131690908;
        inte_topup_anti_fraud_low_credit_line = 2131690909;
        inte_topup_anti_fraud_one_month_phones_limit = 2131690910;
        inte_topup_anti_fraud_one_phone_money_limit = 2131690911;
        inte_topup_anti_fraud_one_weak_count_limit = 2131690912;
        inte_topup_anti_fraud_pending_transaction = 2131690913;
        inte_topup_bonus_ends_at = 2131690915;
        inte_topup_bonus_starts_at = 2131690916;
        inte_topup_cashu_transaction_fee_note = 2131690919;
        inte_topup_confirm_phone_number = 2131690925;
        inte_topup_confirm_phone_number_tip = 2131690926;
        inte_topup_contact_info_recharge_tip = 2131690927;
        inte_topup_credit_card_is_exist = 2131690930;
        inte_topup_creditcard_transaction_fee_note = 2131690931;
        inte_topup_dealing_payment = 2131690933;
        inte_topup_dealing_payment_note = 2131690934;
        // days, hours and minutes take 2131690936, 2131690937 and 2131690938, in that name order.
        inte_topup_estimated_process_time_days = 2131690936;
        inte_topup_estimated_process_time_hours = 2131690937;
        inte_topup_estimated_process_time_minutes = 2131690938;
        inte_topup_feedback_not_receiver = 2131690941;
        inte_topup_feedback_not_support = 2131690942;
        inte_topup_feedback_other_issues = 2131690943;
        inte_topup_feedback_why_pending = 2131690945;
        inte_topup_help_title = 2131690946;
        inte_topup_invalid_card_number_tip = 2131690947;
        inte_topup_invite_reward_credits = 2131690948;
        inte_topup_invite_reward_email = 2131690949;
        inte_topup_invite_reward_sms = 2131690950;
        inte_topup_invite_reward_tip = 2131690951;
        inte_topup_matching_recharge_product = 2131690953;
        inte_topup_must_bind = 2131690954;
        inte_topup_no_cashu_transaction_fee_note = 2131690956;
        inte_topup_no_creditcard_transaction_fee_note = 2131690957;
        inte_topup_payment_failed_report_subject = 2131690964;
        inte_topup_prom_not_start_continue = 2131690971;
        inte_topup_prom_not_start_recharge_tip = 2131690972;
        inte_topup_prom_outof_date = 2131690973;
        inte_topup_prom_provider_info = 2131690974;
        inte_topup_promotion_time_tip = 2131690981;
        inte_topup_pushed_prom_not_exit_in_product_list = 2131690982;
        inte_topup_recharge_country_not_supported = 2131690985;
        inte_topup_recharge_fail = 2131690986;
        inte_topup_recharge_failed = 2131690987;
        inte_topup_recharge_for = 2131690988;
        inte_topup_recharge_match_history_product_invalid = 2131690990;
        inte_topup_recharge_no_country = 2131690992;
        inte_topup_recharge_other_product_has_prom = 2131690993;
        inte_topup_recharge_pending = 2131690994;
        inte_topup_recharge_phone_number_duplicate_country_code = 2131690996;
        inte_topup_recharge_phone_number_not_supported = 2131690997;
        inte_topup_recharge_processing = 2131690998;
        inte_topup_recharge_product_prom_invalid = 2131690999;
        inte_topup_recharge_successful = 2131691000;
        inte_topup_remind_me = 2131691003;
        inte_topup_secretary_promotion = 2131691007;
        inte_topup_secretary_promotion_link = 2131691008;
        inte_topup_secretary_recharge_completed = 2131691009;
        inte_topup_secretary_recharge_completed_link = 2131691010;
        inte_topup_secretary_recharge_failed = 2131691011;
        inte_topup_secretary_recharge_failed_report = 2131691012;
        inte_topup_send_money = 2131691013;
        // The 20 here is part of the name. The value is the string id 2131691020, not an amount.
        inte_topup_topup_20 = 2131691020;
        international_plan_days = 2131691028;
        international_plan_desc = 2131691029;
        international_plan_minutes = 2131691030;
        international_plan_purchase = 2131691031;
        international_plan_refill = 2131691033;
        international_plan_remaining = 2131691034;
        intro_page2_credits = 2131691035;
        intro_page2_free = 2131691036;
        intro_page2_pay = 2131691037;
        intro_page2_title = 2131691038;
        introduce_first_call_content = 2131691039;
        introduce_second_call_tip_bottom = 2131691042;
        invalid_number = 2131691045;
        invalid_number_content = 2131691046;
        invite_2group_email_content = 2131691048;
        invite_2group_email_title = 2131691049;
        invite_cancel_dialog_content = 2131691050;
        invite_cancel_dialog_title = 2131691051;
        invite_contact_use_elrania = 2131691052;
        // invite_credit_head1 to invite_credit_head5 are consecutive. head1 + 4 = 2131691057,
        // which is head5.
        invite_credit_head1 = 2131691053;
        invite_credit_head2 = 2131691054;
        invite_credit_head3 = 2131691055;
        invite_credit_head4 = 2131691056;
        invite_credit_head5 = 2131691057;
        invite_elrania_user_send_msg_default_text = 2131691060;
        invite_earn_credit_deselect_all = 2131691061;
        invite_earn_credit_min = 2131691062;
        invite_earn_credit_select = 2131691063;
        invite_earn_credit_select_dialog_content = 2131691064;
        invite_earn_credit_select_dialog_title = 2131691065;
        invite_earn_credit_selected = 2131691066;
        invite_earn_credit_selected1 = 2131691067;
        invite_earn_credit_status1 = 2131691068;
        invite_earn_credit_status2 = 2131691069;
        invite_email_content = 2131691070;
        invite_email_send_from = 2131691071;
        invite_email_subject = 2131691072;
        invite_facebook_failed_message = 2131691073;
        invite_facebook_message = 2131691074;
        invite_fb_caption = 2131691075;
        invite_fb_content = 2131691076;
        invite_friend_ignore_friend = 2131691078;
        invite_quit = 2131691082;
        invite_sms_content = 2131691083;
        invite_user = 2131691087;
        invite_user_failed = 2131691088;
        invite_user_success = 2131691089;
        invite_via_qq = 2131691090;
        invite_via_wechat = 2131691093;
        invite_via_whatsapp = 2131691095;
        invited = 2131691096;
        join = 2131691097;
        joined_group_hint = 2131691098;
        keypad_call_failed_no_sip_email_issutype = 2131691106;
        keypad_call_failed_no_sip_email_title = 2131691107;
        keypad_call_failed_text = 2131691108;
        keypad_call_failed_title = 2131691109;
        keypad_call_international_prefix = 2131691110;
        keypad_callback = 2131691120;
        keypad_callback_call_content = 2131691121;
        keypad_cheap_call_btn_invite_sms = 2131691122;
        keypad_cheap_call_btn_send_sms = 2131691124;
        keypad_cheap_call_content = 2131691125;
        keypad_contrycode_name = 2131691128;
        keypad_credit_remain = 2131691130;
        keypad_elrania_number_call_btn_free = 2131691134;
        keypad_elrania_number_call_btn_tip1 = 2131691135;
        keypad_elrania_number_call_content = 2131691137;
        keypad_elrania_number_callback_call_content = 2131691138;
        keypad_disconnected = 2131691139;
        keypad_guide_third_sub1 = 2131691140;
        keypad_guide_third_sub1_desc = 2131691141;
        keypad_guide_third_sub2 = 2131691142;
        keypad_guide_third_sub2_desc = 2131691143;
        keypad_guide_third_sub3cb = 2131691144;
        keypad_guide_third_sub3cb_desc = 2131691145;
        keypad_guide_third_sub3din = 2131691146;
        keypad_guide_third_sub3din_desc = 2131691147;
        keypad_guide_third_title = 2131691148;
        keypad_help = 2131691149;
        keypad_internet = 2131691154;
        // These nine sort by word first and digit second. country1 to country3 are 2131691155 to
        // 2131691157, credit1 to credit3 are 2131691158 to 2131691160, and rate1 to rate3 are
        // 2131691161 to 2131691163. The title is 2131691164.
        keypad_introducing_call_out_country1 = 2131691155;
        keypad_introducing_call_out_country2 = 2131691156;
        keypad_introducing_call_out_country3 = 2131691157;
        keypad_introducing_call_out_credit1 = 2131691158;
        keypad_introducing_call_out_credit2 = 2131691159;
        keypad_introducing_call_out_credit3 = 2131691160;
        keypad_introducing_call_out_rate1 = 2131691161;
        keypad_introducing_call_out_rate2 = 2131691162;
        keypad_introducing_call_out_rate3 = 2131691163;
        keypad_introducing_call_out_title = 2131691164;
        keypad_ip_call = 2131691166;
        keypad_localcall = 2131691168;
        keypad_low_balance_dialog_content = 2131691169;
        keypad_no_area_code_dialog_content = 2131691172;
        keypad_no_area_code_dialog_title = 2131691173;
        keypad_no_area_code_intelligent_prompt = 2131691174;
        keypad_no_country_code_dialog_content = 2131691175;
        keypad_no_country_code_dialog_title = 2131691176;
        keypad_verify_dialog_text = 2131691184;
        keypad_verify_phone_text = 2131691185;
        keypad_verify_phone_text_for_callback = 2131691186;
        keypad_wrong_number_dialog_content = 2131691187;
        keypad_wrong_number_dialog_title = 2131691188;
        kiip_loading_reward = 2131691189;
        kiip_redeem_failed = 2131691202;
        kiip_redeem_reward = 2131691203;
        l_call_1 = 2131691205;
        l_call_2 = 2131691206;
        l_call_3 = 2131691207;
        left_group_hint = 2131691212;
        left_voice_mail_hint = 2131691213;
        link_phone_number_warning_content = 2131691214;
        link_phone_number_warning_title = 2131691215;
        linkphone_bind_code_via = 2131691217;
        linkphone_bind_ok_text = 2131691218;
        linkphone_bind_phone_text = 2131691220;
        linkphone_bind_phone_title = 2131691221;
        linkphone_btn_wrong_num = 2131691222;
        linkphone_invalid_usa_prefix = 2131691223;
        linkphone_second_bind_ok_invite_btn = 2131691224;
        linkphone_second_bind_ok_text = 2131691225;
        linkphone_second_bind_ok_title = 2131691226;
        linkphone_second_bind_phone_tip_text = 2131691227;
        linkphone_second_bind_phone_title = 2131691228;
        linkphone_second_bind_warning_remove_btn_remove = 2131691229;
        linkphone_second_bind_warning_remove_btn_replace = 2131691230;
        linkphone_second_bind_warning_remove_text = 2131691231;
        linkphone_warning_phone_null = 2131691232;
        load_ads_message = 2131691235;
        load_ads_message_one = 2131691236;
        loading = 2131691237;
        loading_rewards = 2131691238;
        local_push_low_balance_receive_call = 2131691239;
        local_push_low_balance_receive_sms = 2131691240;
        local_push_open_elrania_free_credit = 2131691241;
        local_push_recording_will_expire = 2131691242;
        local_push_recording_will_expire_link = 2131691243;
        login = 2131691248;
        login_elrania = 2131691251;
        login_email_hint = 2131691252;
        login_email_unactivated_account = 2131691253;
        login_facebook_unactivated_account = 2131691254;
        login_phone_number_number_empty = 2131691255;
        login_phone_number_unactivated_account = 2131691256;
        login_skip_hint_content = 2131691257;
        login_with_facebook_failed = 2131691259;
        logout_facebook_account_fail = 2131691260;
        logout_fail = 2131691261;
        looks_phone_number_content = 2131691262;
        main_first_dialog_find = 2131691267;
        main_first_dialog_find_text = 2131691268;
        male = 2131691274;
        manage_choose_number = 2131691278;
        manage_delete_fail = 2131691279;
        manage_delete_successfully = 2131691280;
        manage_reactive = 2131691281;
        manage_reactive_hint = 2131691282;
        manage_reactive_title = 2131691283;
        mandatory_upgrade_action_upgrade = 2131691284;
        mandatory_upgrade_content = 2131691285;
        mandatory_upgrade_title = 2131691286;
        mark_as_read = 2131691287;
        me = 2131691310;
        mediabrix_redeem_reward_success = 2131691314;
        member_kicked_out = 2131691315;
        menu_1to1 = 2131691316;
        menu_all_msg = 2131691317;
        menu_block = 2131691318;
        menu_call = 2131691319;
        menu_chage_mode_payment = 2131691320;
        menu_copy = 2131691322;
        menu_delete = 2131691323;
        menu_edit_name = 2131691325;
        menu_forward = 2131691326;
        menu_has_bought_product = 2131691327;
        menu_kickoff = 2131691328;
        menu_msg = 2131691329;
        menu_purchase_product = 2131691330;
        menu_recall = 2131691331;
        menu_talk = 2131691332;
        message_chat_recent_hint = 2131691334;
        message_compose_elrania_broadcast = 2131691335;
        message_compose_elrania_group = 2131691336;
        message_compose_elrania_tip = 2131691337;
        message_compose_group_no_select_user = 2131691338;
        message_compose_sms_broadcast = 2131691339;
        message_compose_sms_group = 2131691341;
        message_content = 2131691343;
        message_content_contact = 2131691344;
        message_content_contact_get = 2131691345;
        message_content_contact_send = 2131691346;
        message_content_image = 2131691347;
        message_content_image_get = 2131691348;
        message_content_image_send = 2131691349;
        message_content_location = 2131691350;
        message_content_location_get = 2131691351;
        message_content_location_send = 2131691352;
        message_content_video = 2131691353;
        message_content_video_get = 2131691354;
        message_content_video_send = 2131691355;
        message_content_voice = 2131691356;
        message_content_voice_get = 2131691357;
        message_content_voice_send = 2131691358;
        message_content_voicemail = 2131691359;
        message_content_voicemail_get = 2131691360;
        message_forward_failed = 2131691368;
        message_forward_unsupport = 2131691369;
        message_forward_unsupport_pstn = 2131691370;
        // The language-suffixed search hints are three separate ids: cn 2131691371, en 2131691372
        // and hk_tw 2131691373.
        message_list_search_without_key_cn = 2131691371;
        message_list_search_without_key_en = 2131691372;
        message_list_search_without_key_hk_tw = 2131691373;
        message_time = 2131691374;
        message_type_contact = 2131691375;
        message_type_image = 2131691376;
        message_type_map = 2131691377;
        message_type_video = 2131691378;
        message_type_voice = 2131691379;
        message_type_voicemail = 2131691380;
        message_warning_incall_video = 2131691381;
        messages_add_friends_title = 2131691383;
        messages_chat_block_hint = 2131691384;
        messages_chat_capture_video_size_limit_tip = 2131691386;
        messages_chat_choose_exist = 2131691387;
        messages_chat_choose_photo_new = 2131691388;
        messages_chat_choose_video_new = 2131691392;
        messages_chat_facebook_first_msg = 2131691395;
        messages_chat_group_status_person = 2131691396;
        messages_chat_incall = 2131691397;
        messages_chat_location_direction = 2131691398;
        messages_chat_location_gps = 2131691399;
        messages_chat_location_position = 2131691400;
        messages_chat_look_image_save = 2131691402;
        messages_chat_menu_delete = 2131691405;
        messages_chat_menu_forward = 2131691407;
        messages_chat_menu_setting_apply_dialog_text = 2131691412;
        messages_chat_menu_setting_bg_dialog_failed_text = 2131691414;
        messages_chat_menu_setting_bg_dialog_text = 2131691415;
        // The base fontsize id is 2131691417, and its large, middle and normal choices follow at
        // 2131691418 to 2131691420. The sizes are in name order, not size order.
        messages_chat_menu_setting_fontsize = 2131691417;
        messages_chat_menu_setting_fontsize_large = 2131691418;
        messages_chat_menu_setting_fontsize_middle = 2131691419;
        messages_chat_menu_setting_fontsize_normal = 2131691420;
        messages_chat_read_time = 2131691430;
        messages_chat_send_damaged_media_oom_tip = 2131691431;
        messages_chat_send_large_media_oom_tip = 2131691432;
        messages_chat_send_large_video_limit_tip = 2131691433;
        messages_chat_text_copyed = 2131691434;
        messages_chat_tools_voice = 2131691441;
        messages_chat_tools_voice_cancel = 2131691442;
        messages_chat_tools_voice_release_cancel = 2131691443;
        messages_chat_tools_voice_release_stop = 2131691444;
        messages_chat_tools_voice_stop = 2131691445;
        messages_chat_typing_info = 2131691446;
        messages_chat_unblock_hint = 2131691447;
        messages_chat_unknown_call_warning_text = 2131691448;
        messages_chat_unknown_call_warning_title = 2131691449;
        messages_chat_unknown_hint = 2131691450;
        messages_chat_unknown_hint_add_friend = 2131691451;
        messages_chat_unknown_hint_num = 2131691452;
        messages_chat_unknown_tlak_warning_btn_add = 2131691453;
        messages_chat_unknown_tlak_warning_text = 2131691454;
        messages_chat_unknown_tlak_warning_title = 2131691455;
        messages_chat_unknown_voice_warning_text = 2131691456;
        messages_chat_unknown_voice_warning_title = 2131691457;
        messages_chat_unload_hint = 2131691458;
        messages_chat_unread_hint = 2131691459;
        messages_chat_voice_error = 2131691460;
        messages_chat_voice_mic_bottom = 2131691461;
        messages_chat_voice_mic_bottom_listening = 2131691462;
        messages_chat_voice_mic_bottom_listening_group = 2131691463;
        messages_chat_voice_mic_title = 2131691464;
        messages_chat_voice_mic_title_cancel = 2131691465;
        messages_chat_voice_mic_title_release = 2131691466;
        messages_chat_voice_mic_title_release_cancel = 2131691467;
        messages_chat_voice_preparing = 2131691468;
        messages_chat_voice_too_short = 2131691469;
        messages_connect_connecting = 2131691473;
        messages_connect_disconnect = 2131691474;
        messages_delete_dialog_content = 2131691475;
        messages_delete_dialog_title = 2131691476;
        messages_forward_maximum_toast = 2131691486;
        messages_group_add_error = 2131691488;
        messages_group_chat_infolist_title = 2131691490;
        messages_join_elrania_to_followers = 2131691491;
        messages_join_elrania_to_followers_facebook = 2131691492;
        messages_leave_voice_dialog_group_text = 2131691493;
        messages_leave_voice_dialog_group_text_other_group = 2131691494;
        messages_leave_voice_dialog_group_text_recording = 2131691495;
        messages_leave_voice_dialog_group_text_your_group = 2131691496;
        messages_leave_voice_dialog_recording_other_group = 2131691497;
        messages_leave_voice_dialog_recording_your_group = 2131691498;
        messages_leave_voice_dialog_text = 2131691499;
        messages_leave_voice_dialog_text_recording = 2131691500;
        messages_leave_voice_dialog_title = 2131691501;
        messages_walkie_talkie_cant_play_in_call = 2131691506;
        messages_walkie_talkie_cant_play_in_regularcall = 2131691507;
        messages_walkie_talkie_cant_play_listening_realtime = 2131691508;
        messages_walkie_talkie_cant_play_otherspeaking = 2131691509;
        messages_walkie_talkie_cant_push_to_talk_cause_in_call = 2131691510;
        messages_walkie_talkie_cant_start_talk = 2131691511;
        messages_walkie_talkie_dialog_broadcast_in_name_group = 2131691512;
        messages_walkie_talkie_dialog_broadcast_in_others_group = 2131691513;
        messages_walkie_talkie_dialog_broadcast_in_your_group = 2131691514;
        messages_walkie_talkie_dialog_text = 2131691515;
        messages_walkie_talkie_dialog_text_speak = 2131691516;
        messages_walkie_talkie_dialog_text_speak_to = 2131691517;
        messages_walkie_talkie_dialog_title = 2131691518;
        messages_walkie_talkie_dialog_title_group = 2131691519;
        messages_walkie_talkie_dialog_you_broadcast_in_name_group = 2131691520;
        messages_walkie_talkie_dialog_you_broadcast_in_other_group = 2131691521;
        messages_walkie_talkie_push_to_talk_interrupt = 2131691523;
        messages_walkie_talkie_reached_playing_limit = 2131691524;
        mexico_phone_number_not_startwith_1 = 2131691526;
        missing_credits_claim = 2131691529;
        missing_credits_claim_aarki = 2131691530;
        missing_credits_claim_nativex = 2131691532;
        missing_credits_claim_sponsorpay = 2131691533;
        missing_credits_claim_supersonic = 2131691534;
        mms_reply_picture = 2131691535;
        modify_password = 2131691536;
        modify_password_failed = 2131691537;
        modify_password_success = 2131691538;
        month_m = 2131691541;
        monthly_private_number_active_condition = 2131691542;
        more_about_copyright = 2131691546;
        more_about_copyright_end = 2131691547;
        more_about_version = 2131691549;
        more_about_web = 2131691550;
        more_backup_backup_chat_history = 2131691553;
        more_backup_can_not_backup_or_restore_in_call = 2131691560;
        more_backup_cancel_backup_dialog_message = 2131691561;
        more_backup_cancel_restore_dialog_message = 2131691562;
        more_backup_confirm_backup_dialog_message = 2131691563;
        more_backup_confirm_restore_dialog_message = 2131691564;
        // The plain message id is 2131691565, and _1 and _2 follow at 2131691566 and 2131691567.
        // The suffix-free name sorts first.
        more_backup_delete_dialog_message = 2131691565;
        more_backup_delete_dialog_message_1 = 2131691566;
        more_backup_delete_dialog_message_2 = 2131691567;
        more_backup_download_complete = 2131691568;
        more_backup_download_notify = 2131691569;
        // This value is the id of a string, 2131691572, not a file size.
        more_backup_max_file_size = 2131691572;
        more_backup_network_error = 2131691573;
        more_backup_network_not_wifi_backup = 2131691574;
        more_backup_network_not_wifi_restore = 2131691575;
        more_backup_no_data_notify = 2131691576;
        more_backup_no_free_disk_size = 2131691577;
        more_backup_note3 = 2131691581;
        more_backup_notify_setup_password = 2131691582;
        more_backup_recent_backup = 2131691584;
        more_backup_recent_restore = 2131691585;
        more_backup_restore_chat_history = 2131691586;
        more_backup_restore_chat_history_contect = 2131691587;
        more_backup_restore_chat_history_tip = 2131691588;
        more_backup_restore_delete = 2131691589;
        more_backup_restore_error = 2131691590;
        more_backup_restore_item_restore_life = 2131691592;
        more_backup_restore_item_restore_name = 2131691593;
        more_backup_unzip_error = 2131691597;
        more_backup_upload_complete = 2131691598;
        more_backup_upload_notify = 2131691599;
        more_bind_email_content = 2131691600;
        more_bind_first_add = 2131691601;
        more_call_settings_callback_tip = 2131691607;
        more_call_settings_callback_tip_help = 2131691608;
        more_call_settings_localDialin_tip = 2131691612;
        more_call_settings_title = 2131691614;
        more_call_type_call_back = 2131691615;
        more_call_type_local_dialin = 2131691617;
        more_change_facebook_account = 2131691620;
        more_change_facebook_account_unlink = 2131691621;
        more_clear_history_while_calling = 2131691626;
        more_deactivate = 2131691627;
        more_facebook_invite_title = 2131691630;
        more_feedback_missing_credits_activity_text = 2131691634;
        more_feedback_missing_credits_choose_bottom_help = 2131691639;
        more_feedback_missing_credits_choose_one = 2131691640;
        more_feedback_missing_credits_title = 2131691647;
        more_feedback_select_type_tip_content = 2131691648;
        more_feedback_select_type_tip_thanks = 2131691649;
        more_feedback_type = 2131691652;
        more_feedback_type_select = 2131691653;
        more_feedback_type_select_miss_credits = 2131691654;
        more_get_credits = 2131691655;
        more_get_credits_banner_earn = 2131691657;
        more_get_credits_credits_up = 2131691659;
        more_get_credits_dialog_fot_call_out_text1 = 2131691660;
        more_get_credits_dialog_fot_call_out_text2 = 2131691661;
        more_get_credits_earn_all = 2131691665;
        more_get_credits_error_invalid = 2131691668;
        more_get_credits_error_not_connect = 2131691669;
        more_get_credits_offer = 2131691674;
        more_get_credits_offer_cn = 2131691675;
        more_get_credits_purchase_special = 2131691681;
        more_get_credits_purchase_special_for_one_day = 2131691682;
        more_get_credits_sponsorpay_dialog_btn = 2131691683;
        more_get_credits_sponsorpay_dialog_text = 2131691684;
        more_get_credits_sponsorpay_dialog_title = 2131691685;
        more_get_credits_sponsorpay_earn_dialog_btn_text = 2131691687;
        more_get_credits_tip_note = 2131691691;
        more_get_credits_tip_text = 2131691692;
        more_get_credits_video = 2131691693;
        more_get_credits_video_3g = 2131691694;
        more_get_credits_video_cn = 2131691695;
        more_get_elrania_phone_num = 2131691696;
        more_gift_chat_message_push = 2131691698;
        more_gift_chat_message_receiver = 2131691699;
        more_gift_chat_message_send = 2131691700;
        more_gift_chat_message_send_link = 2131691701;
        more_gift_dialog_error = 2131691703;
        more_gift_dialog_error_delete = 2131691704;
        more_gift_dialog_error_one_time = 2131691705;
        more_gift_dialog_error_three_friends = 2131691706;
        more_gift_dialog_error_user = 2131691707;
        more_gift_dialog_no_paid = 2131691708;
        more_gift_dialog_no_paid_content = 2131691709;
        more_gift_dialog_ok_receiver_text = 2131691710;
        more_gift_dialog_ok_receiver_title = 2131691711;
        more_gift_dialog_ok_text = 2131691712;
        more_gift_dialog_ok_title = 2131691713;
        more_gift_dialog_timeout_text = 2131691714;
        more_gift_dialog_transfer_text = 2131691715;
        more_gift_dialog_transfer_title = 2131691716;
        more_gift_tip_allow = 2131691718;
        more_help_about_privacy = 2131691724;
        more_invite = 2131691726;
        more_invite_button = 2131691727;
        more_invite_creidt_success_info = 2131691728;
        more_invite_creidt_success_title = 2131691729;
        more_invite_sms_cannot_send = 2131691733;
        more_link_email_address = 2131691738;
        more_link_facebook_account = 2131691739;
        more_link_facebook_account_title = 2131691740;
        more_link_facebook_already_link_another_account = 2131691741;
        more_link_facebook_cannot_unlink_account = 2131691742;
        more_link_facebook_logging_out = 2131691743;
        more_link_facebook_unlink_comfirm_text = 2131691745;
        more_link_your_phone_number = 2131691746;
        more_myaccount_mydevice_info = 2131691752;
        more_myaccount_mydevice_item = 2131691755;
        more_myaccount_mydevice_item_name = 2131691756;
        more_myprofile_input_email_dialog_content = 2131691763;
        more_myprofile_input_email_dialog_title = 2131691764;
        more_notification_custom_music = 2131691769;
        more_notification_group_alert_title = 2131691774;
        more_notification_one_alert_title = 2131691779;
        // The ringtone ids are in name order from more_notification_ringtone at 2131691782 to
        // water_drop at 2131691816. They skip a value after ambiguous (2131691786), so beep is
        // 2131691788. doorbell (2131691794) comes before doorbell2 (2131691795) because a prefix
        // sorts first.
        more_notification_ringtone = 2131691782;
        more_notification_ringtone_accepted = 2131691783;
        more_notification_ringtone_alarm = 2131691784;
        more_notification_ringtone_alert = 2131691785;
        more_notification_ringtone_ambiguous = 2131691786;
        more_notification_ringtone_beep = 2131691788;
        more_notification_ringtone_busy = 2131691789;
        more_notification_ringtone_calypso = 2131691790;
        more_notification_ringtone_digital = 2131691791;
        more_notification_ringtone_ding = 2131691792;
        more_notification_ringtone_elrania = 2131691793;
        more_notification_ringtone_doorbell = 2131691794;
        more_notification_ringtone_doorbell2 = 2131691795;
        more_notification_ringtone_error = 2131691796;
        more_notification_ringtone_glass = 2131691797;
        more_notification_ringtone_horn = 2131691798;
        more_notification_ringtone_invite_sound = 2131691799;
        more_notification_ringtone_light_ding = 2131691800;
        more_notification_ringtone_light_horn = 2131691801;
        more_notification_ringtone_light_ringing = 2131691802;
        more_notification_ringtone_message_received = 2131691803;
        more_notification_ringtone_metal_rap = 2131691804;
        more_notification_ringtone_shake = 2131691805;
        more_notification_ringtone_start_recording = 2131691806;
        more_notification_ringtone_stop_recording = 2131691807;
        more_notification_ringtone_stop_recording2 = 2131691808;
        more_notification_ringtone_strum = 2131691809;
        more_notification_ringtone_talk_arrived = 2131691810;
        more_notification_ringtone_telegraph = 2131691811;
        more_notification_ringtone_title_ringtone = 2131691813;
        more_notification_ringtone_tri_tone = 2131691814;
        more_notification_ringtone_tweet = 2131691815;
        more_notification_ringtone_water_drop = 2131691816;
        more_rate_content2 = 2131691824;
        more_rate_content3 = 2131691825;
        more_rate_thanks = 2131691826;
        more_rate_write_review = 2131691827;
        more_setup_call_apply_tip_block = 2131691830;
        more_setup_call_apply_tip_callforwarding = 2131691831;
        more_setup_call_apply_tip_voicemail = 2131691832;
        more_setup_call_block = 2131691833;
        more_setup_call_block_no_phone_number = 2131691834;
        more_setup_call_forwarding = 2131691835;
        more_setup_call_forwarding_no_phone_number = 2131691836;
        more_setup_call_voicemail = 2131691837;
        more_setup_call_voicemail_no_phone_number = 2131691838;
        more_setup_password = 2131691839;
        more_setup_password_bind_tip = 2131691840;
        more_setup_password_confirm_tip = 2131691841;
        more_setup_password_length_tip = 2131691842;
        more_setup_password_password_fail = 2131691847;
        more_setup_password_password_success = 2131691848;
        more_usage_min = 2131691856;
        more_veiry_email_address = 2131691863;
        more_verify_your_phone_number = 2131691864;
        more_warning_deactivate = 2131691869;
        more_warning_deactivate_confirm = 2131691870;
        more_warning_deactivate_confirm_title = 2131691871;
        more_webview_title = 2131691872;
        move_to_camera_roll = 2131691874;
        move_to_camera_roll_photo_descript = 2131691875;
        multi_rates_call_again_descript = 2131691880;
        multi_rates_call_again_descript2 = 2131691881;
        multi_rates_call_again_title = 2131691882;
        multi_rates_low_rates_standard_off_descript = 2131691885;
        multi_rates_low_rates_standard_open_descript = 2131691886;
        multi_rates_premium_call_confirm_descript = 2131691888;
        multi_rates_query_rate_descript = 2131691889;
        myprofile_upload_failed = 2131691892;
        // The 64 is part of the name. The value is the string id 2131691893.
        name_limite_64 = 2131691893;
        native_ad_credit_reminder = 2131691894;
        netherlands = 2131691898;
        network_error_text = 2131691899;
        network_error_text_local_button = 2131691902;
        network_error_text_local_detail = 2131691903;
        network_error_title = 2131691904;
        network_http_Exception_text = 2131691905;
        network_no_data_text = 2131691906;
        network_no_data_title = 2131691907;
        new_group_chat_status_persons = 2131691909;
        new_group_not_available = 2131691910;
        // no (2131691912), ok (2131691987), on (2131691988) and yes (2131693307) are each separate
        // ids, placed by name among all the others.
        no = 2131691912;
        no_access_code_one_minute_content = 2131691913;
        no_access_code_one_minute_wait_btn = 2131691917;
        no_app_found = 2131691919;
        no_email_activity_found = 2131691921;
        no_history_bottom_text = 2131691923;
        no_phone_activity_found = 2131691931;
        no_sdcard = 2131691932;
        no_sdcard_canot_capture_photo = 2131691933;
        no_video_show = 2131691935;
        not_now = 2131691936;
        noti_buy = 2131691940;
        notification = 2131691941;
        // The upper-case notification_ suffixes, CALLANSWERED to VIOCE, take 2131691942 to
        // 2131691949. They come before notification_credit_expired, 2131691951, and the other
        // lower-case suffixes.
        notification_CALLANSWERED = 2131691942;
        notification_CONTACT = 2131691943;
        notification_FBONDINGTONE = 2131691944;
        notification_FREQUEST = 2131691945;
        notification_GROUPMSG = 2131691946;
        notification_ONDINGTONE = 2131691947;
        notification_VEDIO = 2131691948;
        notification_VIOCE = 2131691949;
        notification_credit_expired = 2131691951;
        notification_emoji = 2131691952;
        notification_group_at = 2131691953;
        notification_group_msg = 2131691954;
        notification_group_msg_location = 2131691955;
        notification_group_text = 2131691956;
        notification_image = 2131691957;
        notification_map = 2131691958;
        notification_misscall = 2131691959;
        notification_new_credit_arrived = 2131691960;
        notification_new_credit_arrived_by_send_love = 2131691961;
        notification_new_credit_arrived_forever = 2131691962;
        notification_new_credit_arrived_link = 2131691963;
        notification_not_show_message_preview_text = 2131691964;
        notification_text = 2131691966;
        notification_type_contact = 2131691967;
        notification_type_message = 2131691968;
        notification_type_photo = 2131691969;
        notification_type_video = 2131691970;
        notification_type_voice = 2131691971;
        notify_send_love_get_credit = 2131691975;
        // Despite its name, this is a non-zero id, 2131691976. Reading it gives that number, never
        // null or 0, once the block has run.
        null_string = 2131691976;
        off = 2131691977;
        offer_unavailable_info = 2131691978;
        offer_unavailable_title = 2131691979;
        ok = 2131691987;
        on = 2131691988;
        one_day = 2131691989;
        operation_not_allowed_disconnected = 2131691991;
        operation_not_allowed_network_poor = 2131691992;
        order_private_phone_failed = 2131691994;
        order_private_phone_succeed_secretary_message = 2131691995;
        password_activate_failed = 2131692000;
        password_current_error_tip = 2131692004;
        password_is_empty = 2131692005;
        password_wrong = 2131692006;
        // password_wrong_after is 2131692007, and its _minutes and _seconds forms follow at
        // 2131692008 and 2131692009.
        password_wrong_after = 2131692007;
        password_wrong_after_minutes = 2131692008;
        password_wrong_after_seconds = 2131692009;
        password_wrong_limited = 2131692010;
        password_wrong_try = 2131692011;
        // pay_as_you_go_SMS (2131692014) comes before pay_as_you_go_call (2131692015) because 'S'
        // is below 'c'.
        pay_as_you_go_SMS = 2131692014;
        pay_as_you_go_call = 2131692015;
        pay_as_you_go_call_alaska = 2131692016;
        pay_as_you_go_call_guernsey = 2131692017;
        pay_as_you_go_call_landline = 2131692018;
        pay_as_you_go_call_lycamobile = 2131692019;
        pay_as_you_go_call_mobile = 2131692020;
        pay_as_you_go_call_north_west_territory = 2131692021;
        pay_as_you_go_call_yukon_alberta = 2131692022;
        pay_as_you_go_credits_per_minute = 2131692023;
        pay_as_you_go_credits_per_month = 2131692024;
        pay_as_you_go_credits_per_text = 2131692025;
        pay_as_you_go_getting_rate = 2131692027;
        pay_as_you_go_purchase_fail = 2131692030;
        pay_as_you_go_purchase_fail_coupon = 2131692031;
        pay_as_you_go_purchasing = 2131692035;
        pay_choose_payment_title = 2131692038;
        pay_credit_field_cant_empty = 2131692039;
        pay_creditcard_card_number = 2131692042;
        pay_creditcard_cardholder_name = 2131692044;
        pay_creditcard_cvv = 2131692050;
        pay_creditcard_error_code = 2131692051;
        pay_creditcard_month_invalid = 2131692057;
        pay_creditcard_post_code = 2131692060;
        pay_creditcard_success_message = 2131692073;
        pay_creditcard_valid_thru = 2131692075;
        pay_creditcard_year_invalid = 2131692076;
        pay_google_play = 2131692078;
        pay_google_play_create_order_error = 2131692081;
        pay_google_play_create_order_failed = 2131692082;
        pay_google_play_deliver_succeed = 2131692084;
        pay_google_play_quota_not_enough_disable = 2131692086;
        pay_google_play_quota_not_enough_enable = 2131692087;
        pay_google_play_quota_not_enough_note = 2131692088;
        pay_postcode_message = 2131692091;
        paypal_error_code = 2131692092;
        paypal_error_pending_conent = 2131692093;
        paypal_error_pending_title = 2131692094;
        paypal_pay_content = 2131692097;
        paypal_pay_success = 2131692099;
        period = 2131692101;
        permission_dialog_des_open = 2131692105;
        permission_dialog_des_open_notifications = 2131692106;
        permission_dialog_des_permission = 2131692107;
        permission_dialog_des_title = 2131692108;
        permission_dialog_op_open = 2131692109;
        permission_dialog_op_open_location = 2131692110;
        permission_request_accept_terms_to_continue = 2131692115;
        permission_request_get_started = 2131692117;
        permission_request_rule_service = 2131692118;
        permission_setting_names_notifications = 2131692121;
        phone = 2131692130;
        phone_call = 2131692131;
        phone_is_empty = 2131692132;
        phone_num_wrong_prefix_content = 2131692134;
        phone_number_duplicate_country_code = 2131692136;
        place_call_to = 2131692137;
        plan_chang_ing = 2131692139;
        plan_change_fail = 2131692140;
        plan_change_message = 2131692141;
        plan_change_tip = 2131692142;
        plan_conflict = 2131692143;
        plan_google_play_not_support = 2131692145;
        plan_google_play_product_not_found = 2131692146;
        plan_has_no_number = 2131692147;
        plan_phone_pick_another_hint = 2131692152;
        plan_purchase_fail_too_frequent = 2131692153;
        plan_purchase_report_now = 2131692154;
        plan_purchase_success_service_fail = 2131692155;
        plan_purchase_success_sub_not_available = 2131692156;
        plan_purchasing = 2131692157;
        plan_toll_free_expired = 2131692158;
        port_out_charge_credits_tip = 2131692166;
        port_out_enter_name_zipcode = 2131692167;
        port_out_guide_steps_tip_1 = 2131692169;
        port_out_guide_steps_tip_2 = 2131692170;
        ported_out = 2131692172;
        ported_out_account_number = 2131692173;
        ported_out_not_allowed_be_port_out = 2131692175;
        ported_out_number_deleted = 2131692176;
        ported_out_phone_number = 2131692177;
        ported_out_pin = 2131692178;
        ported_out_pin_expire_note = 2131692179;
        ported_out_subscriber_name = 2131692180;
        ported_out_succeed_tip = 2131692181;
        // This value is the id of a string, 2131692182, not a length.
        ported_out_zip_code_max_length = 2131692182;
        porting_gv_fail_reason1 = 2131692189;
        porting_gv_fail_reason1_link = 2131692190;
        porting_gv_pending_minutes = 2131692195;
        porting_gv_pending_state = 2131692197;
        porting_gv_pending_state_fail = 2131692198;
        porting_gv_pending_state_pending = 2131692199;
        porting_gv_pending_title = 2131692201;
        porting_gv_secretary_msg_canceled = 2131692204;
        porting_gv_secretary_msg_canceled_link = 2131692205;
        porting_gv_secretary_msg_deduct = 2131692206;
        porting_gv_secretary_msg_deduct_link = 2131692207;
        porting_gv_secretary_msg_fail = 2131692208;
        porting_gv_secretary_msg_fail_link = 2131692209;
        porting_gv_secretary_msg_porting = 2131692210;
        porting_gv_secretary_msg_porting_link = 2131692211;
        porting_gv_secretary_msg_reactive = 2131692212;
        porting_gv_secretary_msg_reactive_link = 2131692213;
        porting_gv_secretary_msg_succeed = 2131692214;
        porting_gv_secretary_msg_succeed_link = 2131692215;
        porting_gv_secretary_msg_suspend = 2131692216;
        porting_gv_secretary_msg_suspend_link = 2131692217;
        portout_secretary_tip_fail_invalid_info = 2131692219;
        portout_secretary_tip_fail_invalid_info_link = 2131692220;
        portout_secretary_tip_fail_low_balance = 2131692221;
        portout_secretary_tip_fail_low_balance_link = 2131692222;
        portout_secretary_tip_pin_expired = 2131692223;
        portout_secretary_tip_pin_expired_link = 2131692224;
        portout_secretary_tip_received_request = 2131692225;
        portout_secretary_tip_received_request_link = 2131692226;
        portout_secretary_tip_succeed = 2131692227;
        post_call_test_dialog_btn_test = 2131692228;
        post_call_test_dialog_content = 2131692229;
        post_call_test_dialog_title = 2131692230;
        preapring = 2131692232;
        prepare_sms_chat_failed = 2131692233;
        presence_deactivated = 2131692234;
        presence_disabled = 2131692235;
        presence_offline = 2131692236;
        presence_online = 2131692237;
        private_num_expire = 2131692238;
        private_num_expire_get_new_now = 2131692239;
        private_num_expire_get_new_now_link = 2131692240;
        private_num_expire_link = 2131692241;
        private_num_free_one_month_will_expire = 2131692242;
        private_num_get = 2131692243;
        private_num_get_link = 2131692244;
        private_num_renew_month = 2131692246;
        private_num_will_expire = 2131692248;
        private_num_will_expire_link = 2131692249;
        private_number_ca_active_condition = 2131692250;
        private_number_out_of_time = 2131692254;
        private_number_uk_active_condition = 2131692256;
        private_number_uk_active_low_balance = 2131692257;
        private_number_uk_active_low_balance_link = 2131692258;
        private_number_uk_keep_active_tip = 2131692260;
        private_number_uk_keep_active_tip_link = 2131692261;
        private_phone_block_setting_blocked_list = 2131692267;
        private_phone_block_setting_clear_list = 2131692268;
        private_phone_block_setting_excluded_list = 2131692269;
        private_phone_block_setting_unblock_stranger_tip = 2131692272;
        private_phone_block_setting_voicemail_required_tip = 2131692273;
        private_phone_buy_bottom_btn_text = 2131692274;
        private_phone_buy_credits = 2131692275;
        private_phone_buy_credits_per_month = 2131692276;
        private_phone_buy_free_btn_text = 2131692277;
        private_phone_buy_hint_text = 2131692278;
        private_phone_buy_in_two_week_text1 = 2131692279;
        private_phone_buy_in_two_week_text2 = 2131692280;
        private_phone_buy_in_two_week_text_btn = 2131692281;
        private_phone_buy_in_two_week_text_free_hint = 2131692282;
        private_phone_buy_low_balance = 2131692283;
        private_phone_buy_low_balance_text1 = 2131692284;
        private_phone_buy_no_us_text1 = 2131692286;
        private_phone_buy_no_us_text_btn = 2131692287;
        private_phone_buy_no_us_text_free_hint = 2131692288;
        private_phone_buy_out_two_week_other_owned_text2 = 2131692289;
        private_phone_buy_out_two_week_text1 = 2131692290;
        private_phone_buy_out_two_week_text_btn = 2131692291;
        private_phone_cancel_service = 2131692292;
        private_phone_cancel_service_hint = 2131692293;
        private_phone_choose_premium_error_area_code = 2131692302;
        private_phone_choose_premium_error_digitals = 2131692303;
        private_phone_choose_premium_error_starting_with = 2131692304;
        private_phone_choose_premium_error_this = 2131692305;
        private_phone_choose_premium_error_toll = 2131692306;
        private_phone_choose_premium_select_digitals = 2131692307;
        private_phone_choose_searching_text = 2131692309;
        private_phone_choose_select_num = 2131692310;
        private_phone_choose_text_hint_premium = 2131692312;
        private_phone_delete_this_number = 2131692316;
        private_phone_dialog_applying_second_text = 2131692318;
        private_phone_dialog_search_phone_failed = 2131692322;
        private_phone_dialog_setting_save_failed_text = 2131692324;
        private_phone_dialog_setting_save_ok_text = 2131692325;
        private_phone_dialog_unavailable = 2131692326;
        private_phone_dialog_unavailable_text = 2131692327;
        private_phone_dialog_voicemail = 2131692333;
        private_phone_dialog_voicemail_no_credit_text = 2131692334;
        private_phone_dialog_voicemail_open_failed_text = 2131692335;
        private_phone_dialog_voicemail_open_ok_text = 2131692336;
        private_phone_dialog_voicemail_required = 2131692337;
        private_phone_dialog_voicemail_required_low_balance_text = 2131692338;
        private_phone_dialog_voicemail_text = 2131692340;
        private_phone_dialog_voicemail_time_less_text = 2131692341;
        private_phone_dialog_voicemail_upload_failed_text = 2131692342;
        private_phone_dialog_voicemail_upload_ok_text = 2131692343;
        private_phone_expire_days = 2131692346;
        private_phone_expire_will_expire_renew = 2131692351;
        private_phone_expired = 2131692352;
        private_phone_expired_when_call_another = 2131692354;
        private_phone_expired_when_call_new = 2131692355;
        private_phone_expired_when_send_message_another = 2131692356;
        private_phone_expired_when_send_message_new = 2131692357;
        private_phone_expiring_auto_renew = 2131692358;
        private_phone_expiring_buffer_but_low_balance = 2131692359;
        private_phone_expiring_buffer_low_balance_tip = 2131692360;
        private_phone_expiring_days = 2131692361;
        private_phone_expiring_enough_renew = 2131692362;
        private_phone_expiring_expire_but_low_balance = 2131692363;
        private_phone_expiring_low_balance_renew_tip = 2131692364;
        private_phone_expiring_renew_but_low_balance = 2131692366;
        private_phone_get_a_phone_num = 2131692367;
        private_phone_login_text = 2131692371;
        private_phone_mgr = 2131692374;
        private_phone_mgr_name = 2131692379;
        private_phone_mgr_provision = 2131692382;
        private_phone_mgr_since = 2131692383;
        private_phone_monthly_expiring_enough_renew = 2131692385;
        private_phone_mute_block = 2131692388;
        private_phone_mute_unblock = 2131692394;
        private_phone_purchase_btn_text = 2131692402;
        private_phone_renew_now = 2131692403;
        private_phone_renew_phone_num = 2131692404;
        private_phone_secretary_text = 2131692406;
        private_phone_setting_change_dialog = 2131692408;
        private_phone_setting_change_dialog_tip = 2131692409;
        private_phone_setting_change_dialog_tip_low = 2131692410;
        private_phone_setting_expiring_buffer_tip = 2131692411;
        private_phone_setting_note = 2131692416;
        private_phone_setting_note_tip = 2131692417;
        private_phone_signup_text = 2131692420;
        private_phone_sold_out = 2131692421;
        private_phone_specific_will_expire = 2131692422;
        private_phone_title = 2131692424;
        private_phone_us_note_cretain = 2131692426;
        private_phone_us_note_cretain_tip_buy_to_keep_for_telos = 2131692428;
        private_phone_us_note_cretain_tip_free_to_keep = 2131692429;
        private_phone_us_note_cretain_tip_premium_toll_free_to_keep_for_telos = 2131692431;
        private_phone_us_note_cretain_tip_will_expire = 2131692433;
        private_phone_us_note_tip = 2131692435;
        private_phone_us_note_tip2 = 2131692437;
        private_phone_voice_mail_edit_up = 2131692444;
        private_phone_voice_mail_record_new_tip = 2131692447;
        private_phone_welcome_end_call_tip_pad = 2131692453;
        private_phone_welcome_end_call_tip_phone = 2131692454;
        private_phone_welcome_tip_four = 2131692455;
        private_phone_welcome_tip_one = 2131692456;
        private_phone_welcome_tip_three = 2131692457;
        private_phone_why_tip_one_pad = 2131692459;
        private_phone_why_tip_one_phone = 2131692460;
        private_phone_why_tip_two_pad = 2131692462;
        private_phone_why_tip_two_phone = 2131692463;
        private_phone_why_title = 2131692464;
        private_phone_your_phone_number = 2131692465;
        private_setting_gift_to_official = 2131692466;
        private_setting_unbind_user_tips = 2131692467;
        private_setting_unbind_user_tips_after24hour = 2131692468;
        profile_birthday = 2131692471;
        prompt_install_app = 2131692494;
        pstn_call_balance_not_enough_in_call = 2131692499;
        pstn_call_failed_content = 2131692500;
        pstn_call_no_packet_hint = 2131692502;
        pstn_call_redial = 2131692503;
        pstn_call_wrong_phone_number = 2131692505;
        pstn_group_add_member_failed = 2131692506;
        pstn_group_change_name_failed = 2131692508;
        pstn_group_create_failed = 2131692509;
        pstn_group_delete_group_failed = 2131692510;
        pstn_group_inactive = 2131692511;
        pstn_group_kickoff_member_failed = 2131692512;
        pstn_group_member_added_notify = 2131692513;
        pstn_group_member_joined_broadcast = 2131692514;
        pstn_group_member_kickedout_broadcast = 2131692515;
        pstn_group_member_left_group = 2131692516;
        pstn_group_member_no_longer_in_group = 2131692517;
        pstn_group_member_rejoin_group = 2131692518;
        pstn_group_operate_failed = 2131692519;
        pstn_group_phone_number_expired = 2131692520;
        pstn_group_quit_failed = 2131692521;
        pstn_group_remove_from_group = 2131692522;
        pstn_group_rename_member_lias_name = 2131692523;
        pstn_group_update_group_info_failed = 2131692524;
        pstn_group_welcome_back = 2131692525;
        pull_to_refresh_pull_label = 2131692526;
        pull_to_refresh_refreshing_date = 2131692527;
        pull_to_refresh_refreshing_label = 2131692528;
        pull_to_refresh_release_label = 2131692529;
        purchase = 2131692530;
        purchase_advanced_plan_failed = 2131692531;
        purchase_product_coupon_out_of_date = 2131692533;
        purchase_unlimited_text_plan_message = 2131692534;
        qihoo_security_app = 2131692535;
        qihoo_security_step = 2131692536;
        query_rate_failed = 2131692537;
        quit = 2131692538;
        quit_group_confirm_content = 2131692539;
        quit_group_confirm_title = 2131692540;
        quit_group_failed = 2131692541;
        rate_faq = 2131692543;
        read_message_notification = 2131692545;
        real_number_other_btn = 2131692547;
        real_number_other_hint = 2131692548;
        real_number_other_title = 2131692549;
        real_number_us_btn = 2131692551;
        real_number_us_hint = 2131692552;
        real_number_us_title = 2131692553;
        rebind_email_activated_account = 2131692554;
        rebind_facebook_activated_account = 2131692555;
        rebind_phone_activated_account = 2131692556;
        recall_failed = 2131692557;
        recall_message_after_five_minutes_tips = 2131692558;
        recall_message_success = 2131692559;
        recalling = 2131692560;
        receive_contact = 2131692561;
        receive_from = 2131692562;
        receive_inbound_sms_from_friend = 2131692563;
        receive_reall_message = 2131692564;
        receive_video = 2131692565;
        receive_voice_mail = 2131692566;
        receive_voice_message = 2131692567;
        recipients = 2131692570;
        recommend_app_content = 2131692571;
        record_buy_error_text = 2131692574;
        record_buy_ok_text = 2131692575;
        record_dialog_forward_failed_text = 2131692577;
        record_dialog_forwarded_text = 2131692578;
        record_dialog_forwarding_text = 2131692579;
        record_dialog_low_balance_text = 2131692580;
        record_dialog_purchase = 2131692582;
        record_dialog_purchase_text = 2131692583;
        record_dialog_purchase_title = 2131692584;
        record_first_click_dialog_text = 2131692585;
        record_first_click_dialog_title = 2131692586;
        record_forward_best = 2131692589;
        record_forward_content = 2131692590;
        record_forward_disclaimer = 2131692591;
        record_title = 2131692595;
        recording = 2131692596;
        recover_password = 2131692597;
        recover_password_failed = 2131692598;
        register_code_limit = 2131692602;
        register_email_email_address_invalid = 2131692603;
        register_email_email_service_down = 2131692604;
        register_email_failed_to_send_verificaiotn_eamil = 2131692605;
        register_email_unable = 2131692606;
        register_via_email = 2131692607;
        register_via_facebook = 2131692608;
        rejected = 2131692610;
        remove_block_user_btn = 2131692612;
        renew_free_two_weak_phone_earn_note = 2131692614;
        renew_free_two_weak_phone_expire_tip = 2131692616;
        renew_free_two_weak_phone_why_cheap = 2131692619;
        renew_free_two_weak_phone_why_quality = 2131692620;
        renew_free_two_weak_phone_why_vip = 2131692621;
        renew_unlimited_text_plan_failed = 2131692622;
        renew_unlimited_text_plan_success = 2131692623;
        report = 2131692625;
        report_call_quality_send_email_data_network = 2131692627;
        report_call_quality_send_email_deviceid = 2131692628;
        report_call_quality_send_email_elrania_version = 2131692629;
        report_call_quality_send_email_feedback = 2131692630;
        report_call_quality_send_email_issuetype = 2131692631;
        report_call_quality_send_email_language = 2131692632;
        report_call_quality_send_email_model = 2131692633;
        report_call_quality_send_email_platform = 2131692634;
        report_call_quality_send_email_prepare = 2131692635;
        report_call_quality_send_email_prepare_fail = 2131692636;
        report_call_quality_send_email_server_provider = 2131692637;
        report_call_quality_send_email_subject = 2131692638;
        report_call_quality_send_email_timezone = 2131692639;
        report_call_quality_title = 2131692640;
        report_call_quality_walkie_content = 2131692641;
        report_call_quality_walkie_title = 2131692642;
        report_free_call_quality_subject = 2131692643;
        report_post_call_test_first_end_send_email_subject = 2131692644;
        report_post_call_test_send_email_issuetype = 2131692645;
        report_post_call_test_send_email_subject = 2131692646;
        report_pstn_call_quality_subject = 2131692647;
        resencd_access_code_prompt_title = 2131692650;
        resend = 2131692651;
        resend_access_code_prompt_content = 2131692652;
        retrieve_access_code_btn_text_calling = 2131692655;
        retrieve_access_code_text1 = 2131692658;
        // The 10 is part of each name. greater_10 is 2131692668, not_greater_10 is 2131692669 and
        // its link is 2131692670.
        reward_number_expiring_greater_10 = 2131692668;
        reward_number_expiring_not_greater_10 = 2131692669;
        reward_number_expiring_not_greater_10_link = 2131692670;
        roaming_alert = 2131692671;
        russian = 2131692672;
        search = 2131692683;
        search_private_phone_no_match_hint = 2131692685;
        search_us_private_phone_input_hint = 2131692687;
        secretary_deducted_credits_access_recording = 2131692689;
        secretary_deducted_credits_enable_voicemail = 2131692691;
        secretary_deducted_credits_keep_free_phonenum = 2131692692;
        secretary_record_delivery = 2131692699;
        secretary_record_expire = 2131692700;
        secretary_record_expire_link = 2131692701;
        secretary_record_ready = 2131692702;
        secretary_record_ready_link = 2131692703;
        secretary_title = 2131692705;
        secretary_to_bind_phone_link = 2131692706;
        secretary_to_bind_phone_tip = 2131692707;
        secretary_to_block_for_sencond_inbound_call = 2131692709;
        secretary_to_block_for_sencond_inbound_call_link = 2131692710;
        secretary_transfer_tril_to_gift = 2131692711;
        secretary_voicemail_renew_failure = 2131692713;
        secretary_voicemail_renew_failure_link = 2131692714;
        secretary_voicemail_renew_success = 2131692715;
        secretary_voicemail_text = 2131692716;
        secretary_voicemail_text_link = 2131692717;
        secretary_watch_ad = 2131692718;
        secretary_watch_ad_link = 2131692719;
        secretary_watch_vedio = 2131692720;
        secretary_watch_vedio_link = 2131692721;
        secretary_welcome_text_msg = 2131692723;
        select_country_hint = 2131692727;
        selected = 2131692729;
        send_contact = 2131692731;
        send_failed = 2131692732;
        send_from = 2131692733;
        send_message_must_bind = 2131692736;
        send_sms_to = 2131692740;
        send_text_to_any = 2131692741;
        send_video = 2131692742;
        send_voice_message = 2131692743;
        sent_from_phone_number = 2131692745;
        server_response_unreached = 2131692746;
        set_up_private_phone_setting_failed = 2131692747;
        set_up_seccessfully = 2131692748;
        share_app_name = 2131692749;
        share_comments = 2131692750;
        share_tell = 2131692758;
        share_title = 2131692759;
        share_usingdingtone = 2131692760;
        share_usingdingtone_cnqq = 2131692761;
        share_usingdingtone_cnwechat = 2131692762;
        share_usingdingtone_twitter = 2131692763;
        sign_up_elrania = 2131692766;
        sign_up_directly = 2131692767;
        sign_up_email_activated_account = 2131692768;
        sign_up_email_why_back = 2131692769;
        sign_up_hint_content_skip = 2131692770;
        sign_up_phone_number_activate_directly = 2131692771;
        sign_up_phone_number_activated_account = 2131692772;
        sign_up_phone_number_why_back = 2131692773;
        signal_bad_warning_during_call_wifi = 2131692775;
        signature = 2131692776;
        sing_up_activated_dialog_title = 2131692777;
        skip = 2131692778;
        sms_access_code_content = 2131692781;
        sms_access_code_content_chinese = 2131692782;
        sms_access_code_content_text1 = 2131692783;
        sms_banlance_not_enough = 2131692784;
        sms_call_charge_info_note_2 = 2131692787;
        sms_cannot_send_cause_phone_number_suspend = 2131692792;
        sms_country_code_tips = 2131692793;
        sms_country_code_tips_no_america = 2131692794;
        sms_failed_sms_provider_number_anonymous = 2131692795;
        sms_failed_sms_provider_number_no_valid = 2131692796;
        sms_failed_sms_provider_number_not_number = 2131692797;
        sms_failed_sms_sender_no_enough_balance = 2131692799;
        sms_group_create_title = 2131692800;
        sms_hop_number_hint = 2131692801;
        sms_incorrect_format_phone_number = 2131692802;
        sms_incorrect_format_phone_number_continue = 2131692803;
        sms_incorrect_format_phone_numbers_continue = 2131692804;
        sms_msg = 2131692806;
        sms_provisioning_number_content = 2131692807;
        sms_provisioning_number_title = 2131692808;
        sms_rate = 2131692809;
        sms_rate_contact_info = 2131692810;
        sms_received_map = 2131692811;
        sms_received_map_2 = 2131692812;
        sms_received_photo = 2131692813;
        sms_received_photo_2 = 2131692814;
        sms_received_video = 2131692815;
        sms_received_video_2 = 2131692816;
        sms_received_voice = 2131692817;
        sms_undelivered = 2131692818;
        sms_undelivered_content = 2131692819;
        sms_undelivered_content1 = 2131692820;
        sms_unsupport_destination_content = 2131692821;
        sms_unsupport_destination_title = 2131692822;
        sms_unsupport_more_files = 2131692823;
        sms_unsupport_share = 2131692824;
        spain = 2131692825;
        // Numbered names here do not step by one. text2 is 2131692829 but text3 is 2131692831,
        // because text23_dialog_text (2131692830) sorts between them, and text1_dialog_text
        // (2131692828) sits between text1 and text2. Adding a number to text1 does not reach a
        // chosen textN.
        sponsorpay_balance_no_changed_dialog_text = 2131692826;
        sponsorpay_balance_no_changed_dialog_text1 = 2131692827;
        sponsorpay_balance_no_changed_dialog_text1_dialog_text = 2131692828;
        sponsorpay_balance_no_changed_dialog_text2 = 2131692829;
        sponsorpay_balance_no_changed_dialog_text23_dialog_text = 2131692830;
        sponsorpay_balance_no_changed_dialog_text3 = 2131692831;
        sponsorpay_balance_no_changed_dialog_text4 = 2131692832;
        sponsorpay_balance_no_changed_dialog_text5 = 2131692833;
        sponsorpay_balance_no_changed_survey_dialog_text1 = 2131692835;
        sponsorpay_balance_no_changed_survey_dialog_text1_dialog_text = 2131692836;
        sponsorpay_balance_no_changed_survey_dialog_text2 = 2131692837;
        sponsorpay_balance_no_changed_survey_dialog_text2_dialog_text = 2131692838;
        sponsorpay_balance_no_changed_survey_dialog_text3 = 2131692839;
        sponsorpay_balance_no_changed_survey_dialog_text4 = 2131692840;
        sponsorpay_balance_no_changed_survey_dialog_text5 = 2131692841;
        sponsorpay_offer_done_dialog_text = 2131692842;
        sponsorpay_offer_done_dialog_title = 2131692843;
        sponsorpay_title_completed = 2131692844;
        sponsorpay_title_restart = 2131692845;
        status_block = 2131692848;
        stop = 2131692849;
        subbessfully_submit = 2131692852;
        submit = 2131692853;
        lorvilor_content = 2131692857;
        lorvilor_dialog_tip = 2131692859;
        lorvilor_get_now = 2131692862;
        lorvilor_missing_credits_tip = 2131692863;
        lorvilor_new_download_app_offer_hint = 2131692864;
        lorvilor_new_download_app_offer_hint_window = 2131692865;
        lorvilor_new_offer_hint = 2131692866;
        lorvilor_new_offer_window_title = 2131692868;
        lorvilor_new_other_offer_hint = 2131692869;
        lorvilor_new_other_offer_hint_window = 2131692870;
        lorvilor_start_now = 2131692872;
        lorvilor_today_special = 2131692873;
        suspend = 2131692874;
        suspended_number = 2131692875;
        suspended_number_american = 2131692876;
        suspended_number_american_dialog = 2131692877;
        suspended_number_content = 2131692878;
        suspended_number_no_american = 2131692879;
        suspended_number_no_american_dialog = 2131692880;
        sweden = 2131692881;
        take_it_back = 2131692882;
        talk_beep = 2131692888;
        talk_beep_notification = 2131692889;
        talk_bg_mode_off = 2131692890;
        talk_bg_mode_on = 2131692891;
        talk_cannot_join_group_talk = 2131692893;
        talk_chat = 2131692894;
        talk_exit = 2131692896;
        talk_exit_dialog = 2131692897;
        talk_exit_dialog_title = 2131692898;
        talk_group_dialog_title = 2131692900;
        talk_group_name_error = 2131692901;
        talk_group_send_invitation = 2131692902;
        talk_group_send_invitation_content = 2131692903;
        talk_group_walkie_talkie = 2131692904;
        talk_invitaion_notification = 2131692907;
        talk_invitation_group = 2131692908;
        talk_invite_msg = 2131692909;
        talk_join_failed = 2131692910;
        talk_join_group_dialog = 2131692911;
        talk_kicked_out = 2131692912;
        talk_kickout_other_device = 2131692913;
        talk_left = 2131692914;
        talk_listen_invitation_tip = 2131692915;
        talk_menu_setting = 2131692919;
        talk_no_one_in_talk = 2131692922;
        talk_ringtone_beep = 2131692925;
        talk_ringtone_invitation = 2131692926;
        talk_ringtone_voice_received = 2131692927;
        talk_state_ignore = 2131692932;
        talk_state_joined = 2131692933;
        talk_state_kickedout = 2131692934;
        talk_state_left = 2131692935;
        talk_talk_btn_long_press_tip = 2131692936;
        talk_talking_notification = 2131692937;
        talk_toast_ear_mode_off = 2131692938;
        talk_toast_ear_mode_on = 2131692939;
        talk_unread_replay = 2131692940;
        talk_user_leave = 2131692941;
        talk_user_recording = 2131692942;
        talk_user_unsupport = 2131692943;
        telos_account_move_have_binded_dialog_tip = 2131692946;
        telos_account_move_have_registered_dialog_tip = 2131692947;
        telos_account_move_have_registered_email_account = 2131692948;
        telos_account_move_have_registered_facebook_name = 2131692949;
        telos_account_move_have_registered_phone_number = 2131692950;
        telos_add_new_number = 2131692951;
        telos_change_number_fail = 2131692953;
        telos_change_number_success = 2131692954;
        telos_connecting_to_telos = 2131692955;
        telos_connecting_to_telos_failed = 2131692956;
        telos_connection_fee = 2131692957;
        telos_connection_fee_select_caller = 2131692958;
        telos_connection_fee_three = 2131692959;
        telos_connection_fee_two = 2131692960;
        telos_credit_hint = 2131692961;
        telos_earn_free_credits = 2131692962;
        telos_get_credits = 2131692963;
        telos_inter_plan_exceed = 2131692964;
        telos_inter_plan_expire = 2131692965;
        telos_inter_plan_purchase_success = 2131692966;
        telos_international_calling_plans = 2131692967;
        telos_notice = 2131692969;
        telos_pay_credit_card = 2131692970;
        telos_pay_google_play = 2131692973;
        telos_payment_platform = 2131692974;
        telos_phone_expire_lock_fail = 2131692975;
        telos_plan_change_to_pay_as_you_go = 2131692976;
        telos_plan_change_to_plan = 2131692977;
        telos_plan_credits_m = 2131692978;
        telos_plan_fee = 2131692979;
        telos_plan_minute = 2131692980;
        telos_plan_minutes = 2131692981;
        telos_plan_minutes_exceed = 2131692982;
        // Numbers in these names sort as characters. 200_texts_200_minutes (2131692984) comes
        // before 20_texts (2131692985) because '0' is below '_', so a plan's value does not follow
        // the size in its name.
        telos_plan_name_100_texts_100_minutes = 2131692983;
        telos_plan_name_200_texts_200_minutes = 2131692984;
        telos_plan_name_20_texts = 2131692985;
        telos_plan_name_50_texts = 2131692986;
        telos_plan_name_50_texts_50_minutes = 2131692987;
        telos_plan_name_us_unlimited_plan = 2131692988;
        telos_plan_purchase_fail_coupon = 2131692989;
        telos_plan_purchase_success = 2131692990;
        telos_plan_remaining_minutes = 2131692991;
        telos_plan_renew_fail = 2131692992;
        telos_plan_renew_fail_expire = 2131692993;
        telos_plan_renew_fail_toll_free = 2131692994;
        telos_plan_renew_success = 2131692995;
        telos_plan_span_order_now = 2131692996;
        telos_plan_span_pick_now = 2131692997;
        telos_plan_span_renew_now = 2131692998;
        telos_plan_texts_exceed = 2131692999;
        telos_plan_unlimited = 2131693000;
        telos_plan_will_expire = 2131693001;
        telos_private_phone_buy_hint_text = 2131693002;
        telos_private_phone_toll_free_choose_new = 2131693004;
        telos_purchase_credits = 2131693005;
        telos_remove_ads = 2131693009;
        telos_restcall_fail = 2131693010;
        telos_restcall_timeout = 2131693011;
        telos_subscribe_after_trial = 2131693013;
        telos_subscribe_free_trial_3_day = 2131693014;
        telos_subscribe_free_trial_desc_notice = 2131693015;
        telos_subscribe_free_trial_desc_one_month = 2131693016;
        telos_subscribe_free_trial_plan_unlimited = 2131693017;
        time_minute = 2131693024;
        time_second = 2131693025;
        time_yesterday = 2131693026;
        tip = 2131693027;
        tip_and_tricks = 2131693028;
        tip_cancel = 2131693029;
        tip_sure = 2131693031;
        tips = 2131693032;
        // title_bottom_ and title_top_ ids are in name order. title_top_Info (2131693041) comes
        // before title_top_messages (2131693044) because upper-case 'I' is below 'm'.
        title_bottom_activecall = 2131693034;
        title_bottom_keypad = 2131693038;
        title_top_Info = 2131693041;
        title_top_messages = 2131693044;
        tollfree_premium_number_expiring = 2131693051;
        top_up_account = 2131693052;
        topbar_menu_help = 2131693053;
        topbar_title_earn_free_credits = 2131693054;
        topbar_title_purchase_credits = 2131693055;
        transfer_gv_bind_guide_and = 2131693057;
        transfer_gv_bind_guide_calling = 2131693058;
        transfer_gv_bind_guide_prefix = 2131693059;
        transfer_gv_bind_guide_suffix = 2131693060;
        transfer_gv_bind_guide_texting = 2131693062;
        transfer_gv_bind_note_fee = 2131693063;
        transfer_gv_bind_note_fee_link = 2131693064;
        transfer_gv_bind_note_free = 2131693065;
        transfer_gv_bind_note_free_link = 2131693066;
        transfer_gv_bind_title = 2131693068;
        transfer_gv_conditions_content_1 = 2131693069;
        transfer_gv_conditions_content_1_mark = 2131693070;
        transfer_gv_confirm_check_conditions = 2131693078;
        transfer_gv_confirm_check_rates = 2131693079;
        transfer_gv_confirm_check_rates_msg = 2131693080;
        transfer_gv_confirm_check_rates_title = 2131693081;
        transfer_gv_confirm_note_1 = 2131693083;
        transfer_gv_confirm_note_2 = 2131693084;
        transfer_gv_eligibility_msg = 2131693088;
        transfer_gv_eligibility_title = 2131693089;
        transfer_gv_info_legal_title = 2131693094;
        transfer_gv_info_legal_zip_code = 2131693095;
        transfer_gv_unlock_instruction = 2131693107;
        transfer_gv_valid_dialog_title = 2131693111;
        transfer_gv_valid_gmail = 2131693112;
        transfer_gv_valid_number = 2131693113;
        tril_number_expiring_last_7_tip = 2131693114;
        tril_number_expiring_last_7_tip_link = 2131693115;
        tril_number_expiring_low_balance = 2131693116;
        tril_number_extended_to_reward_number = 2131693117;
        unbind_alread_send_30_sms_dialog_text = 2131693118;
        unbind_american_verify_email_text = 2131693123;
        unbind_american_verify_phone_text = 2131693124;
        unbind_buy_privatenum_sucess_secretary = 2131693125;
        unbind_buy_privatenum_sucess_secretary_after24hour = 2131693126;
        unbind_buy_privatenum_sucess_secretary_after24hour_link = 2131693127;
        unbind_has_privatenum_make_phonecall_warning = 2131693128;
        unbind_private_num_tips = 2131693129;
        unbind_private_num_tips_after24hour = 2131693130;
        unbind_send_first_sms_tips = 2131693132;
        unbind_send_sms_after24hour_warning = 2131693133;
        unblock_contact = 2131693135;
        unblock_number = 2131693136;
        united_kingdom = 2131693139;
        unknow_contact = 2131693141;
        unknown = 2131693142;
        unknown_phone_number = 2131693144;
        unlimited_texts_plan_info = 2131693145;
        unread_message_reminder = 2131693148;
        unsupported_private_phone_tip = 2131693149;
        unsupported_private_phone_update_tip = 2131693150;
        unverified_number = 2131693151;
        unverified_number_content_dialog = 2131693153;
        unverified_number_content_pgs = 2131693154;
        update_dialog_btn_download = 2131693156;
        update_dialog_text = 2131693157;
        update_dialog_text_app = 2131693158;
        update_dialog_title = 2131693159;
        update_group_notice = 2131693160;
        update_profile = 2131693161;
        upload_group_hdimage_fail = 2131693164;
        upload_group_hdimage_succ = 2131693165;
        upload_profile_hdimage_fail = 2131693166;
        upload_profile_hdimage_succ = 2131693167;
        uploading_hdimage = 2131693168;
        usa = 2131693170;
        use_another_number = 2131693171;
        user_blocked_call_detail = 2131693172;
        user_blocked_call_once_more_detail = 2131693173;
        user_blocked_call_title = 2131693174;
        users = 2131693175;
        verify_email = 2131693177;
        verify_phone = 2131693178;
        verifyemaildialogtext = 2131693181;
        verifyemaildialogtitle = 2131693182;
        video_cached_tip = 2131693183;
        vpn_close_dlg_content = 2131693186;
        vpn_dlg_title = 2131693189;
        vpn_has_connected = 2131693196;
        vpn_has_installed = 2131693197;
        vpn_has_not_connected = 2131693198;
        vpn_has_not_installd = 2131693199;
        vpn_start = 2131693201;
        vpn_tip_first_step2 = 2131693203;
        wait = 2131693208;
        wait_call_time = 2131693209;
        wait_while_we_are_prepare = 2131693210;
        walkie_talkie = 2131693211;
        walkie_talkie_fail_to_start_talk = 2131693212;
        warning = 2131693214;
        welcom_bind_phone_great_3 = 2131693221;
        welcome_access_code_to_activation = 2131693228;
        welcome_bind_email_text = 2131693233;
        welcome_bind_phone_text = 2131693235;
        welcome_bind_phone_text1 = 2131693236;
        welcome_bind_phone_to_access = 2131693237;
        welcome_first_by = 2131693239;
        welcome_first_by_add = 2131693240;
        welcome_first_by_privacy = 2131693241;
        welcome_first_by_terms = 2131693242;
        welcome_first_policy = 2131693243;
        welcome_first_service = 2131693244;
        welcome_introduction_page_five_text = 2131693251;
        welcome_introduction_page_ont_text = 2131693256;
        welcome_introduction_page_two_text = 2131693266;
        welcome_introduction_page_two_text_bottom = 2131693267;
        welcome_introduction_page_two_text_bottom_light = 2131693268;
        welcome_introduction_page_two_text_light = 2131693269;
        welcome_login_facebook_tip_dialog_content = 2131693271;
        welcome_login_facebook_tip_dialog_title = 2131693272;
        welcome_no_access_code_text = 2131693276;
        welcome_no_access_code_title = 2131693277;
        welcome_send_email_call_access_code_subject = 2131693279;
        welcome_send_email_call_access_code_text = 2131693280;
        welcome_send_email_sms_access_code_subject = 2131693281;
        welcome_send_email_sms_access_code_text = 2131693282;
        welcome_send_email_text = 2131693283;
        what_is_credit = 2131693291;
        which_number_to_see = 2131693292;
        why_back_title = 2131693295;
        wrong = 2131693298;
        // The wx_errcode_ ids are four separate strings, 2131693300 to 2131693303. Their values
        // are resource ids, not the error codes the names mention.
        wx_errcode_cancel = 2131693300;
        wx_errcode_deny = 2131693301;
        wx_errcode_success = 2131693302;
        wx_errcode_unknown = 2131693303;
        wx_timeline_notsupport = 2131693304;
        year_y = 2131693306;
        yes = 2131693307;
        you = 2131693308;
        you_joined_group = 2131693309;
        you_left_group = 2131693310;
        // zip_code, 2131693311, is the largest value in the class, and Cancle_call, 2131689474, is
        // the smallest, 3837 apart. The 2230 names do not fill that span. All values are positive,
        // and Integer.MAX_VALUE, 2147483647, is only 15790336 above zip_code, so adding more than
        // that to any id here overflows to a negative int.
        zip_code = 2131693311;
    }
}
