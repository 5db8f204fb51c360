/*
 * Names integer identifiers for views as static int fields that other code reads by name. Most are
 * compile-time constants, which the compiler copies into the code that uses them, so reading one
 * does not initialize this class. Eight are left blank here and set in the static block, so
 * reading any of them goes to this class at run time and first runs that block. The fields are the
 * only state, and there are no methods.
 */
package app.ui;

/**
 * Final and with no instance members, so it serves only as a namespace for the constants.
 */
public final class ViewIds {
    /**
     * Names run in code-point order and values strictly increase with them, so none repeat; gaps
     * are allowed, as from actions at 2131296332 to activity_chooser_view_content at 2131296340.
     */
    public static final int action0 = 2131296314;
    public static final int action_bar = 2131296315;
    public static final int action_bar_activity_content = 2131296316;
    public static final int action_bar_container = 2131296317;
    public static final int action_bar_root = 2131296318;
    public static final int action_bar_spinner = 2131296319;
    public static final int action_bar_subtitle = 2131296320;
    public static final int action_bar_title = 2131296321;
    public static final int action_container = 2131296322;
    public static final int action_context_bar = 2131296323;
    public static final int action_divider = 2131296324;
    public static final int action_image = 2131296325;
    public static final int action_menu_divider = 2131296326;
    public static final int action_menu_presenter = 2131296327;
    public static final int action_mode_bar = 2131296328;
    public static final int action_mode_bar_stub = 2131296329;
    public static final int action_mode_close_button = 2131296330;
    public static final int action_text = 2131296331;
    public static final int actions = 2131296332;
    public static final int activity_chooser_view_content = 2131296340;
    public static final int add = 2131296413;
    public static final int alertTitle = 2131296431;
    public static final int always = 2131296451;
    /**
     * A blank final whose value, 2131296472, comes from the static block and still fits the order
     * between always at 2131296451 and beginning at 2131296492.
     */
    public static final int back_up;
    public static final int beginning = 2131296492;
    public static final int bottom = 2131296604;
    public static final int buttonPanel = 2131296670;
    public static final int cancel_action = 2131296955;
    /**
     * Assigned below as 2131296957, just after cancel_action at 2131296955.
     */
    public static final int capture_layout;
    public static final int checkbox = 2131297155;
    public static final int chronometer = 2131297195;
    public static final int collapseActionView = 2131297230;
    public static final int contentPanel = 2131297524;
    public static final int custom = 2131297577;
    public static final int customPanel = 2131297578;
    public static final int decor_content_parent = 2131297605;
    public static final int default_activity_button = 2131297606;
    public static final int disableHome = 2131297705;
    public static final int edit_query = 2131297736;
    public static final int end = 2131297750;
    public static final int end_padder = 2131297753;
    public static final int expand_activities_button = 2131297759;
    public static final int expanded_menu = 2131297760;
    /**
     * Assigned below as 2131297916, between expanded_menu at 2131297760 and home at 2131298170.
     */
    public static final int fouce_view;
    public static final int home = 2131298170;
    public static final int homeAsUp = 2131298171;
    public static final int icon = 2131298186;
    public static final int icon_group = 2131298190;
    public static final int ifRoom = 2131298216;
    public static final int image = 2131298218;
    /**
     * These three blank finals take 2131298229, 2131298233 and 2131298236 in the static block,
     * which places them between image and info.
     */
    public static final int image_flash;
    public static final int image_photo;
    public static final int image_switch;
    public static final int info = 2131298254;
    /**
     * Like every blank final here, this is not a constant expression, so it cannot be a switch
     * case label, and comparisons against it need if tests instead.
     */
    public static final int jcameraview;
    public static final int line1 = 2131298566;
    public static final int line3 = 2131298567;
    public static final int listMode = 2131298596;
    public static final int list_item = 2131298617;
    public static final int media_actions = 2131298791;
    public static final int middle = 2131298880;
    public static final int multiply = 2131299116;
    public static final int never = 2131299154;
    public static final int none = 2131299171;
    public static final int normal = 2131299172;
    public static final int notification_background = 2131299178;
    public static final int notification_main_column = 2131299179;
    public static final int notification_main_column_container = 2131299180;
    public static final int parentPanel = 2131299229;
    public static final int progress_circular = 2131299644;
    public static final int progress_horizontal = 2131299645;
    public static final int radio = 2131299682;
    public static final int right_icon = 2131299790;
    public static final int right_side = 2131299793;
    public static final int screen = 2131299844;
    public static final int scrollIndicatorDown = 2131299846;
    public static final int scrollIndicatorUp = 2131299847;
    public static final int scrollView = 2131299848;
    public static final int search_badge = 2131299853;
    public static final int search_bar = 2131299854;
    public static final int search_button = 2131299855;
    public static final int search_close_btn = 2131299856;
    public static final int search_edit_frame = 2131299865;
    public static final int search_go_btn = 2131299869;
    public static final int search_mag_icon = 2131299872;
    public static final int search_plate = 2131299873;
    public static final int search_src_text = 2131299882;
    public static final int search_voice_btn = 2131299884;
    public static final int select_dialog_listview = 2131299923;
    public static final int shortcut = 2131300024;
    public static final int showCustom = 2131300025;
    public static final int showHome = 2131300026;
    public static final int showTitle = 2131300027;
    public static final int spacer = 2131300059;
    public static final int split_action_bar = 2131300065;
    public static final int src_atop = 2131300068;
    public static final int src_in = 2131300069;
    public static final int src_over = 2131300070;
    public static final int status_bar_latest_event_content = 2131300088;
    public static final int submenuarrow = 2131300091;
    public static final int submit_area = 2131300092;
    public static final int tabMode = 2131300100;
    public static final int text = 2131300119;
    public static final int text2 = 2131300120;
    public static final int textSpacerNoButtons = 2131300121;
    public static final int textSpacerNoTitle = 2131300122;
    public static final int time = 2131300148;
    public static final int title = 2131300169;
    public static final int titleDividerNoCustom = 2131300170;
    public static final int title_template = 2131300179;
    public static final int top = 2131300183;
    public static final int topPanel = 2131300184;
    public static final int up = 2131300395;
    public static final int useLogo = 2131300412;
    /**
     * Assigned below as 2131300462, between useLogo at 2131300412 and withText at 2131300518.
     */
    public static final int video_preview;
    public static final int withText = 2131300518;
    /**
     * Holds the largest value in the class; every other field, including those assigned below, is
     * smaller.
     */
    public static final int wrap_content = 2131300520;

    // Assigned at class init so they are not inlined as compile-time constants.
    static {
        // Java requires each blank final to be assigned exactly once here, so removing or
        // repeating a line stops compilation; the order of the lines does not matter because none
        // reads another.
        back_up = 2131296472;
        capture_layout = 2131296957;
        fouce_view = 2131297916;
        image_flash = 2131298229;
        image_photo = 2131298233;
        image_switch = 2131298236;
        jcameraview = 2131298448;
        // This is the last assignment; the block finishes when the class is first initialized,
        // before code outside the class can read these fields.
        video_preview = 2131300462;
    }
}
