package app.settings;

import me.elrania.app.im.activity.MainElrania;
import me.elrania.app.im.activity.SplashActivity;

/**
 * Build-wide constants of this app: its name and package, the screens to start, the web pages it
 * opens, feature switches and the ids it hands to other services. The fields are not final, like
 * those of ui.adapter.base.AppConstants, whose two values are repeated here. Keys of outside
 * services are left empty in this build.
 */
public class AppConstants {
    public static String PLATFORM_NAME = "Android";
    public static String PACKAGE_NAME = "com.telos.app.im";

    /**
     * Which app of the family this build is: 0 is this app, 3 and 5 the sister apps.
     */
    public static int MODE_NUMBER = 0;
    public static int modeNone = 0;
    public static int modeOne = 1;

    public static String packageName = "me.elrania.app.im";
    public static String appShortName = "Elrania";
    public static String appScheme = "elrania";
    public static String resourceUriPrefix = "android.resource://";
    public static String tempDir = "/temp/";

    public static Class<?> mainActivityClass = MainElrania.class;
    public static Class<?> splashActivityClass = SplashActivity.class;

    public static String currentVersion = "1.0.0";
    public static String currentVersionE = "1.0.0";
    /**
     * Versions before this one used the old offer wall ids.
     */
    public static String legacyVersion = "2.3.0";

    public static String ACTION_CONVERSATION_CHANGED = "me.elrania.app.im.action.CONVERSATION_CHANGED";
    public static String ACTION_GROUP_EVENT = "me.elrania.app.im.action.GROUP_EVENT";
    public static String PUSH_TOKEN_SUFFIX = "";

    public static String HOME_URL = "https://www.elrania.example/";
    public static String homeUrl = HOME_URL;
    public static String FEEDBACK_WEB_URL = "https://www.elrania.example/feedback";
    public static String PRIVACY_POLICY_URL = "https://www.elrania.example/privacy";
    public static String privacyPolicyUrl = PRIVACY_POLICY_URL;
    public static String UNLIMITED_TEXTS_PLAN_URL = "https://www.elrania.example/plans/unlimited-texts";
    public static String faqUrl = "https://www.elrania.example/faq";
    public static String rateFaqUrl = "https://www.elrania.example/faq/rates";
    public static String ttUrl = "https://www.elrania.example/tips";
    public static String fairUseUrl = "https://www.elrania.example/fair-use";
    public static String networkHelpUrl = "https://www.elrania.example/help/network";
    public static String getCreditsHelpUrl = "https://www.elrania.example/help/credits";
    public static String missingCreditsUrl = "https://www.elrania.example/help/missing-credits";
    public static String checkInUrl = "https://www.elrania.example/checkin";
    public static String offerWallUrl = "https://www.elrania.example/offerwall";
    public static String lorviLorUrl = "https://www.elrania.example/offers";
    public static String subscriptionsUrl = "https://play.google.com/store/account/subscriptions";
    public static String sendMoneyHelpUrl = "https://www.elrania.example/topup/help";
    public static String sendMoneyHistoryUrl = "https://www.elrania.example/topup/history";
    public static String sendMoneyPendingUrl = "https://www.elrania.example/topup/pending";
    public static String mmsUrl = "https://mms.elrania.example/";
    public static String shortLinkUrl = "https://elrania.example/";
    public static String logoImageUrl = "https://www.elrania.example/logo.png";
    public static String fbInviteImageUrl = "https://www.elrania.example/invite.png";
    public static String facebookLinkOne = "https://fb.me/elrania?";
    public static String facebookLinkTwo = "https://fb.me/elrania2?";
    public static String supportEmail = "support@elrania.example";

    public static boolean enableLogging = true;
    public static boolean appseeEnabled = false;
    public static boolean callRecordFeeInfoEnabled = false;
    public static boolean chargeConnectFee = false;
    public static boolean connectFeeEnabled = false;
    public static boolean connectFeeTipEnabled = false;
    public static boolean showConnectFeeMarks = false;
    public static boolean showConnectionFee = false;
    public static boolean featureFlagC = false;

    public static String shortPrefix = "";
    public static String shortId = "";
    public static String subAppId = "";
    public static String partnerId = "";
    public static String sdkKey = "";
    public static String opaqueBlobV = "";
    public static String streamAdSpaceName = "";
    public static String flurryApiKey = "";
    public static String appseeApiKey = "";
    public static String googleApiKeyPrimary = "";
    public static String googleApiKeySecondary = "";
    public static String WECHAT_APP_ID = "";
    public static String wechatAppId = WECHAT_APP_ID;
}
