/*
 * Fetches Aarki offers over HTTP and turns them into DTLorviLorObject entries with provider type
 * 5. getOfferList runs requestOffers, which also stores the Aarki app id and identity key in
 * static fields. It then runs parseOfferListResponse, which parses the JSON array with
 * parseAarkiOffers and converts each entry with toLorviLorObject. Because toLorviLorObject copies
 * those static fields into every object, a response parsed on its own gets whatever they last
 * held. Network and parse failures end in an empty list, but a reward digit run too large for an
 * int throws NumberFormatException out of the conversion.
 */
package app.lorvilor;

import android.content.Context;
import android.provider.Settings;
import android.telephony.TelephonyManager;

import com.google.android.gms.ads.identifier.AdvertisingIdClient;
import com.zhy.http.okhttp.OkHttpUtils;

import app.settings.AppConstants;
import app.util.CallConfig;
import app.util.DebugLogger;

import java.util.ArrayList;

import me.elrania.app.im.manager.DTApplication;
import me.elrania.app.im.lorvilor.DTLorviLorObject;
import me.elrania.app.im.util.DtUtil;
import me.syvovik.app.im.log.TZLog;

import okhttp3.Response;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONObject;

public class AarkiOfferProvider {


    /**
     * Maps an AarkiOffer onto the shared offer object. offertype is 1 for install offers and 2
     * otherwise, and isOfferFree is the inverse of purchase. The reward string is the integer from
     * parseReward, so "150 Coins" becomes "150".
     */
    public static DTLorviLorObject toLorviLorObject(AarkiOffer offer) {
        DTLorviLorObject pitem = new DTLorviLorObject();
        pitem.adProviderType = 5;
        // The hash is taken from the untrimmed name after OfferHelper.formatOfferTitle, while the
        // stored name is trimmed.
        pitem.md5Name = OfferHelper.md5Of(OfferHelper.formatOfferTitle(offer.getName()));

        pitem.name = offer.getName().trim();
        pitem.offertype = offer.isInstall() ? 1 : 2;
        pitem.offerid = offer.getOfferId();
        pitem.detail = offer.getAdCopy();
        pitem.linkAction = offer.getUrl();

        pitem.imageUrl = offer.getImageUrl();

        int nreward = parseReward(offer.getReward());

        pitem.reward = nreward + "";

        pitem.isOfferFree = !offer.isPurchase();
        pitem.isCompletedOffer = false;
        pitem.isRepeatOffer = false;

        // appId and identifyKey come from the static fields that requestOffers sets, not from the
        // offer, so each object carries the values of the most recent request.
        pitem.appId = appId;
        pitem.identifyKey = identifyKey;

        return pitem;
    }


    /**
     * Takes the first whitespace-separated token and keeps only its digits. "1,000 points" gives
     * 1000, and "Earn 5" gives 0 because the first token has no digits. " 50 coins" gives 0
     * because the leading space makes the first token empty. Null or empty input gives 0. A digit
     * run beyond int range makes Integer.valueOf throw NumberFormatException, which is not caught
     * here.
     */
    public static int parseReward(String reward) {
        int nreward = 0;
        if (reward != null && !reward.isEmpty()) {
            String[] srewards = reward.split("\\s+");
            if (srewards[0] != null && !srewards[0].isEmpty()) {
                String rew = srewards[0].replaceAll("\\D", "");
                if (!rew.isEmpty()) {
                    nreward = Integer.valueOf(rew);
                }
            }
        }
        return nreward;
    }

    /**
     * Written by requestOffers on each call and read by toLorviLorObject; shared by all instances.
     */
    public static String appId;
    public static String identifyKey;

    public static String getSourceId() {
        return LorviLorManager.getInstance().getAppID(AppConstants.sdkKey, 5);
    }

    /**
     * Builds the support link from the offer's own appId. When that is null or empty, it logs a
     * flag and falls back to the app id that LorviLorManager returns for provider type 5.
     */
    public static String getOfferSupportUrl(DTLorviLorObject object) {
        if (object.appId == null || "".equals(object.appId)) {
            DebugLogger.logFlag("appId should not be empty of offer offerName = " + object.name,
                    false);
            return getSupportUrl();
        }
        TZLog.d("AarkiOfferProvider", "Violation Terms, Settings.Secure");
        String device_id = Settings.Secure.getString(DTApplication.getInstance().getContentResolver(),
                Settings.Secure.ANDROID_ID);
        return "https://ar.aarki.net/garden/support?src=" + object.appId + "&device_id="
                + device_id;
    }

    public static String getSupportUrl() {
        TZLog.d("AarkiOfferProvider", "Violation Terms, Settings.Secure");
        String device_id = Settings.Secure.getString(DTApplication.getInstance().getContentResolver(),
                Settings.Secure.ANDROID_ID);
        return "https://ar.aarki.net/garden/support?src=" + getSourceId() + "&device_id="
                + device_id;
    }

    public static String getUserId() {
        String userid = LorviLorManager.getInstance().getAdUserId(5);
        TZLog.d("AarkiOfferProvider", "getUserId userId = " + userid);
        return userid;
    }

    /**
     * The request runs synchronously on the calling thread. A failed request gives a null response
     * and therefore an empty list.
     */
    public ArrayList<DTLorviLorObject> getOfferList() {
        TZLog.i("AarkiOfferProvider", "getAarkiOfferList");
        String response = requestOffers();
        return parseOfferListResponse(response);
    }

    public ArrayList<DTLorviLorObject> parseOfferListResponse(String aarkiResponse) {
        TZLog.i("AarkiOfferProvider", "Begin getAarkiOfferListByResponse  ");
        ArrayList<DTLorviLorObject> offerObjectList = new ArrayList<DTLorviLorObject>();
        // Null here means the request failed. Both null and empty return the empty list without
        // parsing.
        if (aarkiResponse == null || aarkiResponse.isEmpty()) {
            return offerObjectList;
        }

        ArrayList<AarkiOffer> aarkiOffers = parseAarkiOffers(aarkiResponse);
        // Null means the text was not a JSON array or the array was empty. Entries that failed one
        // by one were already dropped inside parseAarkiOffers.
        if (aarkiOffers == null) {
            TZLog.w("AarkiOfferProvider", "getAarkiOfferListByResponse aarkiList is empty");
            return offerObjectList;
        }

        TZLog.i("AarkiOfferProvider", "getAarkiOfferListByResponse aarkiList json result list size="
                + aarkiOffers.size());
        for (AarkiOffer aarkiOffer : aarkiOffers) {
            DTLorviLorObject object = toLorviLorObject(aarkiOffer);
            offerObjectList.add(object);
        }

        TZLog.i("AarkiOfferProvider", "end getAarkiOfferListByResponse size = "
                + offerObjectList.size());

        return offerObjectList;
    }

    public ArrayList<DTLorviLorObject> getOfferListForCompletionCheck() {
        TZLog.d("AarkiOfferProvider", "getAarkiOfferListForCheckOfferComplete ");

        String resposne = requestOffersForCompletionCheck();
        return parseOfferListResponse(resposne);
    }

    /**
     * Returns null, not an empty list, when the text is not a JSON array or the array is empty.
     * Otherwise it returns each element that had every required key with the right type; three
     * offers with one lacking "payout" give two.
     */
    public final ArrayList<AarkiOffer> parseAarkiOffers(String jsonResult) {
        ArrayList<AarkiOffer> alist = null;
        try {
            JSONArray jsonArray = new JSONArray(jsonResult);

            if (jsonArray.length() > 0) {
                alist = new ArrayList<AarkiOffer>();

                for (int i = 0; i < jsonArray.length(); i++) {
                  try {
                    JSONObject c = jsonArray.getJSONObject(i);

                    String name = c.getString("name");
                    String adCopy = c.getString("ad_copy");
                    String offerType = c.getString("offer_type");
                    String reward = c.getString("reward");
                    String url = c.getString("url");
                    String imageUrl = c.getString("image_url");
                    String offerId = c.getString("offer_id");
                    boolean purchase = c.getBoolean("purchase");
                    boolean install = c.getBoolean("install");
                    // payout is read as a double and narrowed to float.
                    float payout = (float) c.getDouble("payout");

                    AarkiOffer aarkiOffer = new AarkiOffer(name, adCopy, reward, offerType, url,
                            imageUrl, offerId, purchase, install, payout);
                    TZLog.d("AarkiOfferProvider", " aariki object : " + aarkiOffer.toString());
                    alist.add(aarkiOffer);
                  } catch (Exception e) {
                    TZLog.e("AarkiOfferProvider", "parseAarkiOffers skip offer index = " + i
                            + " exception = " + e.getMessage());
                  }
                }
            }
        } catch (Throwable t) {
            // keep the offers parsed so far
            TZLog.e("AarkiOfferProvider", "parseAarkiOffers exception = " + t.getMessage());
        }
        return alist;
    }

    /**
     * Stores appId and identifyKey first, so that offers converted from this response carry them.
     * Returns the raw body, or null after any exception.
     */
    public String requestOffers() {
        TZLog.i("AarkiOfferProvider", "Begin requestAarkiOffers");
        try {
            appId = getSourceId();
            identifyKey = LorviLorManager.getInstance().getIdentityKey(5);

            TZLog.d("AarkiOfferProvider", "Violation Terms, Settings.Secure");
            String deviceId = Settings.Secure.getString(DTApplication.getInstance().getContentResolver(),
                    Settings.Secure.ANDROID_ID);
            NameValuePair device_id = new BasicNameValuePair("device_id", deviceId);
            NameValuePair user_id = new BasicNameValuePair("user_id", getUserId());
            NameValuePair phone_id = new BasicNameValuePair("phone_id",
                    ((TelephonyManager) DTApplication.getInstance().getSystemService(Context.TELEPHONY_SERVICE))
                            .getDeviceId());

            TZLog.d("AarkiOfferProvider",
                    "deviceid=" + deviceId
                            + " phoneid="
                            + ((TelephonyManager) DTApplication.getInstance().getSystemService(Context.TELEPHONY_SERVICE))
                            .getDeviceId());
            String URL_FEED = "https://ar.aarki.net/offers?" + "src=" + appId;
            TZLog.d("AarkiOfferProvider", "URL_FEED = " + URL_FEED);

            // full url is only logged, the request itself posts the parameters
            String paramUrl = URL_FEED + "&" + device_id.getName() + "=" + device_id.getValue();
            paramUrl = paramUrl + "&" + user_id.getName() + "=" + user_id.getValue();
            paramUrl = paramUrl + "&" + phone_id.getName() + "=" + phone_id.getValue();

            // advertising_id and tracking_limited (y when limit ad tracking is on, n otherwise)
            // are added only to requestUrl, which is logged. The POST below sends device_id,
            // user_id and phone_id as form parameters to URL_FEED.
            AdvertisingIdClient.Info adInfo = DtUtil.getGADInfo();
            String requestUrl = paramUrl;
            if (adInfo != null) {
                requestUrl += "&" + "advertising_id" + "=" + adInfo.getId();
                String gadLAT = adInfo.isLimitAdTrackingEnabled() ? "y" : "n";
                requestUrl += "&" + "tracking_limited" + "=" + gadLAT;
            }
            TZLog.i("AarkiOfferProvider", "requestAarkiOffers request url = " + requestUrl);
            // getUserId is called again here, so the posted user_id is a fresh lookup rather than
            // the value in the pair built above. The connect timeout also uses
            // CallConfig.readTimeoutMs.
            Response response = OkHttpUtils.post()
                    .url(URL_FEED)
                    .addParams("device_id", deviceId)
                    .addParams("user_id", getUserId())
                    .addParams("phone_id",
                            ((TelephonyManager) DTApplication.getInstance().getSystemService(Context.TELEPHONY_SERVICE))
                                    .getDeviceId())
                    .build()
                    .connTimeOut(CallConfig.readTimeoutMs)
                    .readTimeOut(CallConfig.readTimeoutMs)
                    .execute();

            // Reads the whole body. A failure here also ends in the catch block and a null result.
            String response1 = response.body().string();
            TZLog.i("AarkiOfferProvider", "strresponse is ---->" + response1);

            TZLog.i("AarkiOfferProvider", "End requestAarkiOffers");
            return response1;
        } catch (Exception e) {
            TZLog.e("AarkiOfferProvider", "End requestAarkiOffers requestOffers exception = "
                    + e.getMessage());
        }
        return null;
    }

    /**
     * Delegates to requestOffers, so a completion check sends the same request and also refreshes
     * the static appId and identifyKey.
     */
    public String requestOffersForCompletionCheck() {
        return requestOffers();
    }

}
