/*
 * Fetches reward offers from a remote offer service and turns them into DTLorviLorObject entries
 * for the offer wall. A static device id, stored in OfferConfig, ties requests to a session; it
 * comes either from the SDK callback in createSessionWithSdk or from the HTTP call in
 * createNativeSession. getOfferObjectList is the main path: it creates a session when no id is
 * held, posts the offer query in requestOffers, parses the JSON reply in parseOfferList, and maps
 * each offer that pays in the expected currency through toOfferObject. requestOffers also stores
 * the static appId and identifyKey that toOfferObject copies, so mapping must follow a request.
 * Both HTTP calls block the calling thread.
 */
package app.lorvilor;

import android.content.Context;
import android.os.Build;
import android.provider.Settings;
import android.telephony.TelephonyManager;

import com.google.android.gms.ads.identifier.AdvertisingIdClient;
import com.nativex.monetization.MonetizationManager;
import com.nativex.monetization.listeners.SessionListener;

import app.core.AppInfo;
import app.settings.AppConstants;
import app.permission.PermissionHelper;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.TimeUnit;

import me.elrania.app.im.manager.DTApplication;
import me.elrania.app.im.lorvilor.DTLorviLorObject;
import me.elrania.app.im.util.DtUtil;
import me.syvovik.app.im.log.TZLog;
import me.syvovik.im.core.connect.NetworkMonitor;
import me.syvovik.im.core.connect.NetworkStatus;

import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;
import okhttp3.ResponseBody;

import okio.BufferedSink;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Retrieves offers from the NativeX API.
 */
public class NativeXOfferProvider {

    public final String TAG = "NativeXProvider";
    /**
     * Shared by all instances and by the static SDK callback. A null or empty value means no
     * session yet, and getOfferObjectList then creates one.
     */
    public static String apiDeviceId = "";
    /**
     * Set only by the SDK session path; the HTTP session path in createNativeSession leaves it
     * unchanged.
     */
    public static boolean sessionCreated = false;
    private final String REQUEST_URL = "https://appclick.co/PublicServices/AfppApiRestV1.svc/Offer/Qualified/WithSession/Get";

    /**
     * parseOfferList reads only the currency entries whose ExternalCurrencyId equals this text.
     * Offers without such an entry are dropped later in getOfferObjectList.
     */
    private final String CURRENCY_ID = "credits";

    /**
     *  Loads the stored API device id when none is set yet.
     */
    public NativeXOfferProvider() {
        // Because the id is static, only an instance created while the id is null or empty reads
        // OfferConfig. Later instances reuse the value already in memory.
        if (apiDeviceId == null || "".equals(apiDeviceId)) {
            apiDeviceId = OfferConfig.getInstance().getApiDeviceId();
        }
    }

    /**
     * Starts a session through the monetization SDK and returns at once. The session id arrives
     * later in the listener below, and nothing is returned to the caller.
     */
    public static void createSessionWithSdk(Context activity) {
        TZLog.i("NativeXProvider", "createSessionWithSDK start creating ");
        MonetizationManager.createSession(activity.getApplicationContext(), getAppId(), getUserId(), new SessionListener() {
            @Override
            public void createSessionCompleted(boolean success, boolean flag, String sessionId) {
                // On success the session id becomes the persisted API device id, so later offer
                // loads skip createNativeSession. On failure no state changes and only a log line
                // is written.
                if (success) {
                    TZLog.i("NativeXProvider", "createSessionWithSDK end creating :sessionId = " + sessionId);
                    setApiDeviceId(sessionId);
                    setSessionCreated(true);

                } else {
                    TZLog.i("NativeXProvider", "createSessionWithSDK end creating failed!");
                }
            }
        });
    }

    public static String getApiDeviceId() {
        return apiDeviceId;
    }

    public static String getAppId() {
        // Provider type 8 is the same value that toOfferObject puts in adProviderType, so the app
        // id, user id and identity key all come from one provider configuration.
        String appIdConfig = LorviLorManager.getInstance().getAppID(AppConstants.partnerId, 8);
        TZLog.d("NativeXProvider", "getAppID appIdConfig is not null placementId = " + appIdConfig);
        return appIdConfig;
    }

    public static String getUserId() {
        String userId = LorviLorManager.getInstance().getAdUserId(8);
        TZLog.d("NativeXProvider", "getUserId userId = " + userId);
        return userId;
    }

    public static boolean isSessionCreated() {
        return sessionCreated;
    }

    /**
     * Updates memory and OfferConfig together and saves at once, so the id survives a restart and
     * the constructor can reload it.
     */
    public static void setApiDeviceId(String id) {
        apiDeviceId = id;
        OfferConfig.getInstance().setApiDeviceId(apiDeviceId);
        OfferConfig.getInstance().save();
    }

    /**
     *  Returns the offer list used to check offer completion.
     * @return offers
     */
    public List<DTLorviLorObject> getOfferObjectListForCheckComplete () {
        TZLog.i(TAG, "NativeX provider getOfferObjectListForCheckOfferComplete");
        return getOfferObjectList();
    }

    public static void setSessionCreated(boolean sessionCreated) {
        NativeXOfferProvider.sessionCreated = sessionCreated;
    }

    /**
     * Posts device and user details to the session endpoint and stores the ApiDeviceId it returns.
     * execute() runs synchronously, so this must run off the main thread. On Android a network
     * call on the main thread throws, and that exception, like any other here, is only logged.
     */
    public final void createNativeSession() {
        TZLog.i(TAG, "create session");
        try {
            JSONObject jsonObject = new JSONObject();
            jsonObject.put("AppId", getAppId());
            jsonObject.put("DeviceGenerationInfo", Build.MODEL);
            jsonObject.put("OSVersion", Build.VERSION.RELEASE);
            jsonObject.put("IsUsingSdk", false);
            jsonObject.put("PublisherSDKVersion","API");
            jsonObject.put("PublisherUserId", getUserId());
            jsonObject.put("ClientIp", AppInfo.getInstance().getLanguageCode());
            jsonObject.put("WebViewUserAgent", AppInfo.getInstance().getRedirectUrl());
            // True only for the Wi-Fi status; any other network state, including unknown, is sent
            // as false.
            jsonObject.put("IsOnWifi", NetworkMonitor.Companion.getInstance().getNetworkStatus() == NetworkStatus.ReachableViaWifi);
            jsonObject.put("UDIDs", buildUdidList());
            String jsonRep = jsonObject.toString();
            TZLog.d(TAG, "Create session jsonRep = " + jsonRep);

            // The body streams the prebuilt JSON text as UTF-8 with a JSON content type;
            // requestOffers repeats the same pattern.
            RequestBody body = new RequestBody() {
                @Override
                public MediaType contentType() {

                    return MediaType.parse("application/json");
                }

                @Override
                public void writeTo(BufferedSink sink) throws IOException {
                    sink.writeUtf8(jsonRep);
                }
            };

            Request request = new Request.Builder()
                    .url("https://appclick.co/PublicServices/MobileTrackingApiRestV1.svc/CreateSessionV2")
                    .addHeader("accept", "application/json")
                    .addHeader("content-type", "application/json")
                    .post(body)
                    .build();

            OkHttpClient client = new OkHttpClient();

            Response response = client.newCall(request).execute();
            if (!response.isSuccessful()) {
                TZLog.e(TAG, "http request failure, error code="
                        + response.code());
                // Only the failure branch closes the response explicitly. In the success branch,
                // string() consumes and closes the body.
                response.close();
            } else {
                String resEntity = response.body().string();
                TZLog.d(TAG, "resEntity = " + resEntity);

                if (resEntity != null) {
                    JSONObject jsonObj = new JSONObject(resEntity);
                    // getString throws when ApiDeviceId is absent, so such a reply leaves the
                    // stored id unchanged and ends in the catch below.
                    String apiDeviceId = jsonObj.getString("ApiDeviceId");
                    setApiDeviceId(apiDeviceId);
                    TZLog.d(TAG, "Create sesion apiDeviceId = " + apiDeviceId);
                }
            }

        } catch (Exception e) {
            TZLog.e(TAG, "Create session exception e = " + org.apache.commons.lang.exception.ExceptionUtils.getStackTrace(e));
        }
    }

    /**
     * Converts an offer list obtained from the NativeX API to DTLorviLorObject
     * @param nativeOffer offer parsed from the API response
     * @return dt offer object
     */
    public DTLorviLorObject toOfferObject(NativeOffer nativeOffer) {
        // Needs nativeOffer.currency to be non-null, which getOfferObjectList checks before
        // calling. It also reads the static appId and identifyKey set by the last requestOffers.
        DTLorviLorObject  dto = new DTLorviLorObject();
        dto.adProviderType = 8;
        // The hash is taken of the formatted title while name keeps the trimmed raw title, so two
        // titles that format the same way share one md5Name.
        dto.md5Name = OfferHelper.md5Of(OfferHelper.formatOfferTitle(nativeOffer.displayName));
        //set offer name
        dto.name = nativeOffer.displayName.trim();
        int payoutConversationType = nativeOffer.payoutConversionType;
        // Payout conversion types 1 and 2 decide direct install only when ExternalId is empty; see
        // the branch below.
        boolean isSaveOfferClickUrlExit = payoutConversationType == 1 || payoutConversationType == 2;
        // parseOfferList rounds purchasePrice up, so 0.99 becomes 1 and is not free, while a
        // missing price stays 0 and counts as free.
        boolean isOfferFree = nativeOffer.purchasePrice <= 0;
        boolean isDirectInstall;
        String externalStoreUrl = nativeOffer.externalId;
        // without an ExternalId the payout conversion type decides, otherwise any value other than "null" counts
        if (externalStoreUrl == null || externalStoreUrl.isEmpty()) {
            isDirectInstall = isSaveOfferClickUrlExit;
        } else {
            // optString yields the text "null" for a JSON null, so that value counts as not
            // direct. Examples: ExternalId "com.example.game" gives offertype 1, "null" gives 2,
            // and empty gives 1 with payout type 2 but 2 with payout type 3.
            isDirectInstall = !org.apache.commons.lang.StringUtils.equals("null", nativeOffer.externalId);
        }
        dto.isOfferFree = isOfferFree;
        dto.offertype = isDirectInstall ? 1 : 2;
        dto.offerid = String.valueOf(nativeOffer.id);
        // Falls back to the short message when the full message is null or empty; optString turns
        // a missing key into an empty string.
        if (nativeOffer.fullConversionActionMessage != null && !nativeOffer.fullConversionActionMessage.isEmpty()) {
            dto.detail = nativeOffer.fullConversionActionMessage;
        } else {
            dto.detail = nativeOffer.shortConversionActionMessage;
        }
        dto.linkAction = nativeOffer.saveOfferClickUrl;
        dto.imageUrl = nativeOffer.smallIconUrl;
        // The reward is the device payout of the currency entry kept by parseOfferList, converted
        // to text.
        dto.reward = String.valueOf(nativeOffer.currency.devicePayoutAmount);
        dto.isCompletedOffer = false;
        dto.isRepeatOffer = false;
        dto.appId = appId;
        dto.identifyKey = identifyKey;
        // ExternalId is also used as the package name, so here too it can be empty or the text
        // "null".
        dto.setPackageName(nativeOffer.externalId);
        TZLog.d(TAG, "OfferName = "+ nativeOffer.displayName  + "payoutConversationType = "+ nativeOffer.payoutConversionType
                + " ExternalId = " + nativeOffer.externalId);
        return dto;
    }

    /**
     * Parses raw NativeX offers list the Offer object
     * @param response raw api response
     * @return list of Offers
     */
    public List<NativeOffer> parseOfferList(String response) {
        // The list is created before the try, so whatever offers were added before a parse error
        // are returned. A reply without an Offers array makes optJSONArray return null and the
        // loop throw, which gives an empty list.
        List<NativeOffer> offers = new ArrayList<>();
        try {
            JSONObject jsonResponse = new JSONObject(response);
            JSONArray violations = jsonResponse.optJSONArray("Violations");
            JSONArray messages = jsonResponse.optJSONArray("Messages");
            JSONArray log = jsonResponse.optJSONArray("Log");
            int totalOfferCount = jsonResponse.optInt("TotalOfferCount");
            TZLog.i(TAG, "getOfferList totalOfferCount = " + totalOfferCount);

            JSONArray jbArray = jsonResponse.optJSONArray("Offers");
            for (int i = 0; i < jbArray.length(); i++) {
                JSONObject item = jbArray.getJSONObject(i);
                NativeOffer offer = new NativeOffer();
                offer.id = item.optLong("Id");
                offer.displayName = item.optString("DisplayName");
                offer.isFeatured = item.optBoolean("IsFeatured");
                offer.smallIconUrl = item.optString("SmallIconUrl");
                // PurchasePrice is rounded up to a whole number, so 0.01 becomes 1 and 2.5 becomes
                // 3; an absent field leaves the default 0.
                if (item.has("PurchasePrice")) {
                    double purchasePrice = item.optDouble("PurchasePrice");
                    offer.purchasePrice = (int) Math.ceil(purchasePrice);
                }
                offer.publisherPayoutAmount = item.optDouble("PublisherPayoutAmount");
                offer.shortConversionActionMessage = item.optString("ShortConversionActionMessage");
                offer.fullConversionActionMessage = item.optString("FullConversionActionMessage");
                offer.saveOfferClickUrl = item.optString("SaveOfferClickUrl");
                // A missing Currencies array makes this loop throw and ends parsing for this and
                // all later offers. An array with no entry for CURRENCY_ID leaves currency null.
                JSONArray currensies = item.optJSONArray("Currencies");
                CurrencyInfo currencyInfo;
                for (int j = 0; j < currensies.length(); j++) {
                    JSONObject currObj = currensies.getJSONObject(j);
                    String currencyId = currObj.optString("ExternalCurrencyId");
                    // The break keeps only the first matching entry; externalCurrencyId is never
                    // filled here.
                    if (!org.apache.commons.lang.StringUtils.equals(CURRENCY_ID, currencyId)) {
                        continue;
                    }
                    currencyInfo = new CurrencyInfo();
                    currencyInfo.id = currObj.optLong("Id");
                    currencyInfo.displayName = currObj.optString("DisplayName");
                    currencyInfo.devicePayoutAmount = currObj.optInt("DevicePayoutAmount");
                    currencyInfo.isDefault = currObj.optBoolean("IsDefault");
                    offer.currency = currencyInfo;
                    break;
                }
                offer.payoutConversionType = item.optInt("PayoutConversionType");
                offer.externalId = item.optString("ExternalId");
                offers.add(offer);
            }
            TZLog.i(TAG, "getOfferList offer count = " + offers.size() + " offers = " + Arrays.toString(offers.toArray()));
        } catch (Exception e) {
            TZLog.e(TAG, "getOfferList exception = " + org.apache.commons.lang.exception.ExceptionUtils.getStackTrace(e));
        }
        return offers;
    }

    public List<DTLorviLorObject> getOfferObjectList () {
        TZLog.d(TAG, "getOfferObjectList apiDeviceId = " + getApiDeviceId());
        // Creates a session over HTTP when no device id is held, then requests offers even if that
        // session call failed.
        if (getApiDeviceId() == null || getApiDeviceId().isEmpty()) {
            TZLog.i(TAG, "createSession with old NativeX Api");
            createNativeSession();
        }
        List<NativeOffer> inneraSDkNativeOffers = requestOffers();
        if (inneraSDkNativeOffers.isEmpty()) {
            return Collections.emptyList();
        }
        List<DTLorviLorObject> offers = new ArrayList<>(inneraSDkNativeOffers.size());
        for (NativeOffer nativeOffer: inneraSDkNativeOffers) {
            // Offers without a matching currency are skipped, because toOfferObject reads the
            // reward from currency.
            if (nativeOffer.currency == null) {
                continue;
            }
            DTLorviLorObject offer = toOfferObject(nativeOffer);
            offers.add(offer);
        }
        return offers;
    }

    /**
     * Collects device identifiers as objects with Value and Type fields. The phone device id is
     * added only below Android Q, with READ_PHONE_STATE granted, and when non-empty. The Android
     * ID is always attempted, and the advertising id is added when DtUtil returns info. An
     * exception stops collection but keeps entries already added, so the array can be empty.
     */
    public final JSONArray buildUdidList() {
        JSONArray ids = new JSONArray();
        try {
            TelephonyManager tm = (TelephonyManager) DTApplication.getInstance().getSystemService(DTApplication.TELEPHONY_SERVICE);
            if (tm != null) {
                String deviceId = "";
                if (android.os.Build.VERSION.SDK_INT < android.os.Build.VERSION_CODES.Q && PermissionHelper.hasPermissions(android.Manifest.permission.READ_PHONE_STATE)) {
                    deviceId = tm.getDeviceId();// 设备号（IMEI）
                }
                if (deviceId != null && !deviceId.isEmpty()) {
                    JSONObject jsonObject = new JSONObject();
                    jsonObject.put("Value", deviceId);
                    jsonObject.put("Type", 3);
                    ids.put(jsonObject);
                }
            }

            TZLog.d(TAG, "Violation Terms, Settings.Secure");
            JSONObject jsonObject = new JSONObject();
            String aid = Settings.Secure.getString(DTApplication.getInstance().getContentResolver(), Settings.Secure.ANDROID_ID);
            jsonObject.put("Value", aid);
            jsonObject.put("Type", 4);
            ids.put(jsonObject);

            AdvertisingIdClient.Info gadInfo = DtUtil.getGADInfo();
            if (gadInfo != null) {
                jsonObject = new JSONObject();
                jsonObject.put("Value", gadInfo.getId());
                jsonObject.put("Type", 12);
                ids.put(jsonObject);
            }
        } catch (Exception e){
            // TODO handle error.
        }
        return ids;
    }

    /**
     * Static, so they are shared across instances. requestOffers writes them and toOfferObject
     * reads them, so an offer mapped before any request gets null for both.
     */
    public static String identifyKey;
    public static String appId;

    /**
     * Posts the session inputs and a query window to the offer endpoint and parses the reply. Like
     * createNativeSession, it blocks on execute(). It returns an empty list on any exception or
     * when there is no body.
     */
    public List<NativeOffer> requestOffers() {
        TZLog.i(TAG, "NativeX requestOffers Begin requestOffers");
        TZLog.i(TAG, "NativeX requestOffers current sessionId:" + apiDeviceId);
        try {
            // Assigned before the network call, so both change even when the request later fails.
            appId = getAppId();
            identifyKey = LorviLorManager.getInstance().getIdentityKey(8);
            JSONObject jsonObject = new JSONObject();
            JSONObject session = new JSONObject();
            session.put("DeviceGenerationInfo",Build.MODEL);
            session.put("PublisherSDKVersion","API");
            session.put("IsUsingSdk",false);
            session.put("PublisherUserId", getUserId());
            session.put("OSVersion",Build.VERSION.RELEASE);
            session.put("ClientIp",AppInfo.getInstance().getLanguageCode());
            session.put("WebViewUserAgent", AppInfo.getInstance().getRedirectUrl());
            session.put("UDIDs", buildUdidList());
            session.put("AppId", appId);
            // createNativeSession reports Wi-Fi, but this request reports whether the device is on
            // a cellular network.
            session.put("IsOnCellular", NetworkMonitor.Companion.getInstance().getNetworkStatus() == NetworkStatus.ReachableViaWWAN);
            jsonObject.put("SessionInputsDCv1", session);

            JSONObject getOffer = new JSONObject();
            // Asks for offers from index 0 to index 40 with sort column and direction 0; offers
            // outside this window are not fetched.
            getOffer.put("OfferIndexStart",0);
            getOffer.put("OfferIndexStop",40);
            getOffer.put("SortColumn",0);
            getOffer.put("SortDirection",0);
            jsonObject.put("GetQualifiedOffersInputs",getOffer);
            String jsonRep = jsonObject.toString();
            TZLog.d(TAG, "request jsonRep = " + jsonRep);

            RequestBody body = new RequestBody() {
                @Override
                public MediaType contentType() {

                    return MediaType.parse("application/json");
                }

                @Override
                public void writeTo(BufferedSink sink) throws IOException {
                    sink.writeUtf8(jsonRep);
                }
            };

            Request request = new Request.Builder()
                    .url(REQUEST_URL)
                    .addHeader("accept", "application/json")
                    .addHeader("content-type", "application/json")
                    .post(body)
                    .build();

            OkHttpClient.Builder builder = new OkHttpClient.Builder();
            // Only the connect timeout is set, to 5 seconds; read and write timeouts keep the
            // OkHttp defaults.
            builder.connectTimeout(5000, TimeUnit.MILLISECONDS);
            OkHttpClient client = builder.build();
            Response response = client.newCall(request).execute();
            // A status other than 200 is only logged; the body is still read and parsed below.
            if (response.code() != 200) {
                TZLog.e(TAG, "http request failure, error code="
                        + response.code());
            }
            ResponseBody resEntity = response.body();
            TZLog.d(TAG, "resEntity = " + resEntity.toString());

            if (resEntity != null) {
                // string() reads the whole body and closes it, so the body cannot be read a second
                // time.
                String str = resEntity.string();
                TZLog.i(TAG, "response = " + str);
                List<NativeOffer> nativeOffers = parseOfferList(str);
                TZLog.i(TAG, "NativeX requestOffers End requestOffers size = " + nativeOffers.size());
                return nativeOffers;
            }

        } catch (Exception e) {
            TZLog.e(TAG, "NativeX requestOffers Begin requestOffers exception = " + e.getMessage());
        }
        TZLog.i(TAG, "End requestOffers no offers");
        return Collections.emptyList();
    }

    /**
     * Non-static inner class, so each instance needs an enclosing provider; parseOfferList creates
     * them through this.
     */
    public class NativeOffer {
        public long id;
        public String displayName;
        public boolean isFeatured;
        public String smallIconUrl;
        public int purchasePrice;
        public double publisherPayoutAmount;
        public String shortConversionActionMessage; // short description
        public String fullConversionActionMessage; // long description
        public String saveOfferClickUrl; // link url
        public int payoutConversionType; // payoutConversationType
        public String externalId; // externalId
        /**
         * Stays null when no currency entry matched CURRENCY_ID, and getOfferObjectList then drops
         * the offer.
         */
        public CurrencyInfo currency;

        @Override
        public String toString() {
            return "Id = "+ id
                   + " DisplayName = " + displayName
                   + " ExternalId = " + externalId
                   + " PayoutConversionType = " + payoutConversionType
                   + " IsFeatured = " + isFeatured
                   + " SmallIconUrl = " + smallIconUrl
                   + " PurchasePrice = " + purchasePrice
                   + " PublisherPayoutAmount = " + publisherPayoutAmount
                   + " ShortConversionActionMessage = " + shortConversionActionMessage
                   + " FullConversionActionMessage = " + fullConversionActionMessage
                   + " SaveOfferClickUrl = " + saveOfferClickUrl
                   + " currencyId = " + currency.id
                   + " currencyExternalCurrencyId = " + currency.externalCurrencyId
                   + " currencyDisplayName = " + currency.displayName
                   + " DevicePayoutAmount = " + currency.devicePayoutAmount
                   + " IsDefaul = " + currency.isDefault;
        }
    }

    /**
     * One currency entry of an offer, filled by parseOfferList from the first entry matching
     * CURRENCY_ID. That method never fills externalCurrencyId.
     */
    public class CurrencyInfo {
        public long id;
        public String externalCurrencyId;
        public String displayName;
        public int devicePayoutAmount;
        public boolean isDefault;
    }
}
