/*
 * Names integer identifiers for string resources as static int fields that other code reads by
 * name; there are no methods or instance state.
 */
package app.ui;

public final class StringIds {
    public static final int abc_action_bar_home_description = 2131689493;
    public static final int abc_action_bar_up_description = 2131689494;
    public static final int abc_action_menu_overflow_description = 2131689495;
    public static final int abc_action_mode_done = 2131689496;
    public static final int abc_activity_chooser_view_see_all = 2131689497;
    public static final int abc_activitychooserview_choose_application = 2131689498;
    public static final int abc_capital_off = 2131689499;
    public static final int abc_capital_on = 2131689500;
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
     * These are blank finals, so the static block below must assign each exactly once or
     * compilation fails. Because they are not constant expressions, they cannot be switch case
     * labels, and reading one initializes this class.
     */
    public static final int camera_record_short;
    public static final int camera_record_video;
    /**
     * Values rise strictly with the names' code-point order, so no two fields share one;
     * search_menu_title at 2131692684 follows camera_record_video at 2131689950.
     */
    public static final int search_menu_title = 2131692684;
    public static final int status_bar_notification_info_overflow = 2131692847;

    // Assigned at class init so they are not inlined as compile-time constants.
    static {
        camera_record_short = 2131689949;
        camera_record_video = 2131689950;
    }
}
