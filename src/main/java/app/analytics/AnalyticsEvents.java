package app.analytics;

/**
 * Event actions logged through AnalyticsLogger under their categories ("friend", "MediabrixAd",
 * "get_credits", "super_offerwall"). Each name is unique, in the snake case of the other actions.
 */
public class AnalyticsEvents {
    /** friend: the friend list was requested from the server */
    public static final String FRIEND_LIST_REQUEST = "friend_list_request";
    /** friend: the friends page was shown */
    public static final String FRIEND_PAGE_SHOWN = "friend_page_shown";
    /** friend: Continue tapped on the profile name screen */
    public static final String INPUT_PROFILE_NAME_CONTINUE = "input_profile_name_continue";
    /** friend: a friend was added */
    public static final String friendAddEvent = "friend_add";
    /** MediabrixAd: a mediated ad was requested */
    public static final String ME_AD_MEDIATE_REQUEST = "me_ad_mediate_request";
    /** get_credits: the Mediabrix SDK was initialised */
    public static final String ME_MEDIABRIX_INITIALIZE = "me_mediabrix_initialize";
    /** super_offerwall: an offer was completed */
    public static final String OFFER_COMPLETE = "offer_complete";
}
