package app.resources;

/**
 * Layout resources read under this name; LayoutRes2 holds the others. Each field is the generated
 * R.layout value of the same name, so it is a compile-time constant.
 */
public class LayoutRes {
    public static final int activity_ad_img_detail = R.layout.activity_ad_img_detail;
    public static final int activity_ad_img_fullscreen = R.layout.activity_ad_img_fullscreen;
    public static final int activity_apply_portout_number = R.layout.activity_apply_portout_number;
    public static final int activity_chat_menu_setting = R.layout.activity_chat_menu_setting;
    public static final int activity_contacts_elrania_groups_editname = R.layout.activity_contacts_elrania_groups_editname;
    public static final int activity_contacts_type = R.layout.activity_contacts_type;
    public static final int activity_get_telos_credits = R.layout.activity_get_telos_credits;
    public static final int activity_lorvilor_item = R.layout.activity_lorvilor_item;
    public static final int activity_lorvilor_item_right_missing = R.layout.activity_lorvilor_item_right_missing;
    public static final int activity_message_compose_group = R.layout.activity_message_compose_group;
    public static final int activity_more_call_setting = R.layout.activity_more_call_setting;
    public static final int activity_portout_number_display_info = R.layout.activity_portout_number_display_info;
    public static final int activity_portout_number_guide = R.layout.activity_portout_number_guide;
    public static final int activity_portout_number_input_info = R.layout.activity_portout_number_input_info;
    public static final int activity_remove_ad = R.layout.activity_remove_ad;
    public static final int blocked_calls_item_category_layout = R.layout.blocked_calls_item_category_layout;
    public static final int blocked_calls_item_layout = R.layout.blocked_calls_item_layout;
    public static final int call_setting_callerid = R.layout.call_setting_callerid;
    public static final int call_setting_type = R.layout.call_setting_type;
    public static final int chat_menu_setting = R.layout.chat_menu_setting;
    public static final int chat_menu_setting_bg = R.layout.chat_menu_setting_bg;
    public static final int contacts_type_item = R.layout.contacts_type_item;
    public static final int custom_dialog_item = R.layout.custom_dialog_item;
    public static final int custom_dialog_layout = R.layout.custom_dialog_layout;
    public static final int custom_dialog_listview = R.layout.custom_dialog_listview;
    public static final int custom_dialog_singlechoice = R.layout.custom_dialog_singlechoice;
    public static final int ls_activity_choose_din = R.layout.ls_activity_choose_din;
    public static final int ls_dinlist_item = R.layout.ls_dinlist_item;
    public static final int ls_simple_text_item = R.layout.ls_simple_text_item;
    public static final int messages_compose_all_info = R.layout.messages_compose_all_info;
    public static final int messages_compose_all_info_item = R.layout.messages_compose_all_info_item;
    public static final int messages_dialog_voice_msg = R.layout.messages_dialog_voice_msg;
    public static final int more_call_setting_private_number_list_item = R.layout.more_call_setting_private_number_list_item;
    public static final int more_call_setting_private_phone_list = R.layout.more_call_setting_private_phone_list;
    public static final int more_first_about = R.layout.more_first_about;
    public static final int more_help_and_about = R.layout.more_help_and_about;
    public static final int more_settings_clear_detail = R.layout.more_settings_clear_detail;
}
