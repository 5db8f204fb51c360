package app.settings;

import app.util.BroadcastActions;

/**
 * These fields are not final, so any code can reassign them.
 */
public class AppConstants {
    public static String PLATFORM_NAME = "Android";
    public static String PACKAGE_NAME = "com.telos.app.im";

    // ---------------------------------------------------------------- this app

    /** The application id (manifest package) sent to the billing and product services as bundle id. */
    public static String packageName = "me.elrania.app.im";
    /** The short name of the app: the folder of its files on shared storage. */
    public static String appShortName = "Elrania";
    /** The app id the info bus is asked with. */
    public static String shortPrefix = "elrania";
    /** The URL scheme the app's links in uploaded message pages open it with. */
    public static String appScheme = "elrania";
    /** No sub app id: this build is the main app. */
    public static String subAppId = "";
    /** The app type of this app (0); the app types of the other apps of the same accounts differ. */
    public static int MODE_NUMBER = 0;
    public static int modeNone = 0;
    public static int modeOne = 1;

    /** The main screen, started once the splash screen is done or the user signed in. */
    public static Class<?> mainActivityClass = screen("me.elrania.app.im.activity.MainElrania");
    /** The launcher screen. */
    public static Class<?> splashActivityClass = screen("me.elrania.app.im.activity.SplashActivity");

    /** The app version the ping folder of older versions is cleared on upgrading to. */
    public static String currentVersion = "5.2.1";
    /** A UAE user's saved device config is cleared when upgrading from a version before this one. */
    public static String currentVersionE = "4.5.1";
    /** Before this version the super offer wall uploaded no identifier with multiple app ids. */
    public static String legacyVersion = "2.3.0";

    public static String supportEmail = "support@app.example";
    /** Added to a non-empty push token. */
    public static String PUSH_TOKEN_SUFFIX = "";
    public static String resourceUriPrefix = "android.resource://";

    // ---------------------------------------------------------------- broadcast actions

    /** A group changed: the extra "groupId" names it. */
    public static String ACTION_GROUP_EVENT = "me.elrania.app.im.action.ACTION_GROUP_EVENT";
    /** The same broadcast that the conversation screens listen to. */
    public static String ACTION_CONVERSATION_CHANGED = BroadcastActions.ACTION_CONVERSATION_CHANGED;

    // ---------------------------------------------------------------- features

    /** Calls to phone numbers are charged a connect fee on top of the rate. */
    public static boolean connectFeeEnabled = true;
    public static boolean chargeConnectFee = connectFeeEnabled;
    /** Rates and call records mark a connect fee with stars. */
    public static boolean featureFlagC = connectFeeEnabled;
    public static boolean showConnectFeeMarks = connectFeeEnabled;
    public static boolean showConnectionFee = connectFeeEnabled;
    public static boolean connectFeeTipEnabled = connectFeeEnabled;
    public static boolean callRecordFeeInfoEnabled = connectFeeEnabled;
    /** Release builds log no more than they must. */
    public static boolean enableLogging = false;
    /** Session recording is off: this build has no key for it. */
    public static boolean appseeEnabled = false;

    // ---------------------------------------------------------------- keys of outside services
    // This build holds no keys of outside services; where one is empty the app uses the id the
    // server configured, or the service stays off.

    public static String WECHAT_APP_ID = "";
    public static String wechatAppId = WECHAT_APP_ID;
    public static String appseeApiKey = "";
    public static String flurryApiKey = "";
    public static String streamAdSpaceName = "stream";
    public static String googleApiKeyPrimary = "";
    public static String googleApiKeySecondary = "";
    /** The default offer wall keys of the providers, used until the server sends their app ids. */
    public static String sdkKey = "";
    public static String partnerId = "";
    public static String shortId = "";
    public static String opaqueBlobV = "";

    // ---------------------------------------------------------------- web pages and servers
    // All of them are served on this machine, on the port of the local web service (system
    // property app.localServerPort, 8080 when unset).

    public static int localServerPort = Integer.getInteger("app.localServerPort", 8080);
    /** Host and port of the local web service. */
    public static String localServerHost = "127.0.0.1:" + localServerPort;
    public static String localServerUrl = "http://" + localServerHost;

    public static String HOME_URL = localServerUrl + "/";
    public static String homeUrl = HOME_URL;
    public static String PRIVACY_POLICY_URL = localServerUrl + "/privacy";
    public static String privacyPolicyUrl = PRIVACY_POLICY_URL;
    public static String faqUrl = localServerUrl + "/help/faq";
    public static String ttUrl = localServerUrl + "/help/tips";
    public static String rateFaqUrl = localServerUrl + "/help/rates";
    public static String networkHelpUrl = localServerUrl + "/help/network";
    public static String getCreditsHelpUrl = localServerUrl + "/help/credits";
    public static String missingCreditsUrl = localServerUrl + "/help/missingcredits";
    public static String FEEDBACK_WEB_URL = localServerUrl + "/feedback";
    public static String fairUseUrl = localServerUrl + "/fairuse";
    public static String UNLIMITED_TEXTS_PLAN_URL = localServerUrl + "/plans/unlimitedtexts";
    public static String subscriptionsUrl = localServerUrl + "/subscriptions";
    public static String sendMoneyHelpUrl = localServerUrl + "/topup/help";
    public static String sendMoneyHistoryUrl = localServerUrl + "/topup/history";
    public static String sendMoneyPendingUrl = localServerUrl + "/topup/pending";
    /** Pages the offer wall web view closes on, handing the address back. */
    public static String offerWallUrl = localServerUrl + "/offerwall/cn";
    public static String lorviLorUrl = localServerUrl + "/offerwall";
    public static String checkInUrl = localServerUrl + "/checkin";
    /** The server the pages of picture, map and voice messages sent as SMS are uploaded to. */
    public static String mmsUrl = localServerUrl;
    /** Base of the invitation short links. */
    public static String shortLinkUrl = localServerUrl + "/i/";
    /** Host the invitation match is asked of. */
    public static String tempDir = localServerHost;
    public static String logoImageUrl = localServerUrl + "/img/logo.png";
    public static String fbInviteImageUrl = localServerUrl + "/img/invite.png";
    /** App link bases of the invitations; the app link data is appended. */
    public static String facebookLinkOne = localServerUrl + "/applink?";
    public static String facebookLinkTwo = localServerUrl + "/applink/test?";

    /**
     * The screens are named rather than linked, so that the many classes reading these constants
     * do not depend on the screens at build time. Null when the screen is not in this build.
     */
    private static Class<?> screen(String className) {
        try {
            return Class.forName(className, false, AppConstants.class.getClassLoader());
        } catch (ClassNotFoundException e) {
            return null;
        }
    }
}
