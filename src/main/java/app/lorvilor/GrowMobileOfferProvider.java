/*
 * Fetches GrowMobile offers with a signed GET request and turns them into DTLorviLorObject entries
 * with provider type 18. getOfferObjects calls requestOffers, which builds the URL from device
 * data, downloads the body and parses it with parseJsonResult into GrowMobileOffer and
 * GrowMobileCreative holders. Offers without creatives are then skipped, and the rest go through
 * createLorviLorObject. Network, parse and conversion errors end in an empty or shortened list
 * rather than an exception reaching the caller.
 */
package app.lorvilor;

import android.net.Uri;
import android.os.Build;
import android.provider.Settings;

import com.google.android.gms.ads.identifier.AdvertisingIdClient;
import com.zhy.http.okhttp.OkHttpUtils;

import app.ads.AdManager;
import app.util.CallConfig;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Locale;

import me.elrania.app.im.manager.DTApplication;
import me.elrania.app.im.lorvilor.DTLorviLorObject;
import me.elrania.app.im.util.DtUtil;
import me.syvovik.app.im.log.TZLog;

import org.json.JSONArray;
import org.json.JSONObject;

public class GrowMobileOfferProvider {

    /**
     * Holder filled by parseJsonResult. price is the raw integer from the offer JSON, and the
     * reward is derived from it.
     */
    public static class GrowMobileOffer {
        public String title;
        public int campaignId;
        public String teaser;
        public ArrayList<GrowMobileCreative> creatives;
        public int price;
    }

    public static class GrowMobileCreative {
        public String imageUrl;
        public String clickUrl;
    }


    /**
     * convert a GrowMobile offer to a super offer wall object
     */
    public DTLorviLorObject createLorviLorObject(GrowMobileOffer grobj) {
        // Needs a non-null title and at least one creative, since it trims the title and reads
        // creatives.get(0). getOfferObjects removes offers without creatives before calling this.
        // Every GrowMobile offer is marked free with offertype 1.
        DTLorviLorObject pitem = new DTLorviLorObject();
        pitem.adProviderType = 18;
        pitem.md5Name = OfferHelper.md5Of(OfferHelper.formatOfferTitle(grobj.title));
        pitem.name = grobj.title.trim();
        pitem.isOfferFree = true;
        pitem.offertype = 1;

        pitem.offerid = String.valueOf(grobj.campaignId);

        TZLog.d("GrowMobile", "teaser = " + grobj.teaser);
        pitem.detail = grobj.teaser;
        // Only the first creative is used; the rest are ignored.
        GrowMobileCreative creative = grobj.creatives.get(0);
        // Every occurrence of __PUB_USER_ID__ in the click URL is replaced with
        // AdManager.getAdUserId(), so the link carries the current ad user id.
        String clickurl = creative.clickUrl.replace("__PUB_USER_ID__", AdManager.getAdUserId());
        pitem.linkAction = clickurl;

        pitem.imageUrl = creative.imageUrl;

        // reward is half the offer price
        pitem.reward = String.valueOf((int) (grobj.price * 0.5));

        pitem.isCompletedOffer = false;
        pitem.isRepeatOffer = false;

        TZLog.d("GrowMobile", "GrowMobile create super offer obj linkAction = "
                + pitem.linkAction + " reward = " + pitem.reward);

        return pitem;
    }

    /**
     * An empty parse result returns Collections.emptyList(), an immutable list, while a non-empty
     * one returns a new ArrayList. Any exception during conversion also returns the empty list,
     * dropping offers already converted.
     */
    public List<DTLorviLorObject> getOfferObjects() {
        try {
            List<GrowMobileOffer> growOffers = requestOffers();
            if (growOffers.isEmpty())
                return Collections.emptyList();

            List<DTLorviLorObject> result = new ArrayList<DTLorviLorObject>(
                    growOffers.size());
            for (GrowMobileOffer grobj : growOffers) {
                // Skipping here keeps createLorviLorObject from calling creatives.get(0) on an
                // offer whose creatives array was null or empty.
                if (grobj.creatives == null || grobj.creatives.isEmpty())
                    continue;
                DTLorviLorObject obj = createLorviLorObject(grobj);
                result.add(obj);
            }
            return result;
        } catch (Exception e) {
            return Collections.emptyList();
        }

    }

    /**
     * Sends the same request as getOfferObjects; nothing specific to completion is checked here.
     */
    public List<DTLorviLorObject> getOffersForCompletionCheck() {
        TZLog.i("GrowMobile", "getOfferObjectListForCheckOfferComplete");
        return getOfferObjects();
    }

    /**
     * parse growmobile json result to growmobile offer
     *
     * @param jsonResult growmobile json result
     * @return growmobile offers
     */
    public ArrayList<GrowMobileOffer> parseJsonResult(String jsonResult) {
        TZLog.d("GrowMobile", "parseJsonResult jsonResult = " + jsonResult);

        // Always returns a list, never null. A null or malformed body, a missing code, or a code
        // other than OK in any letter case leaves it empty.
        ArrayList<GrowMobileOffer> myOFfers = new ArrayList<GrowMobileOffer>();

        try {
            JSONObject jobject = new JSONObject(jsonResult);
            String code = jobject.getString("code");

            TZLog.i("GrowMobile", "parseJsonResult code = " + code);

            if (code.equalsIgnoreCase("OK")) {
                JSONArray jsonArray = jobject.getJSONArray("offers");
                for (int i = 0; i < jsonArray.length(); ++i) {
                    // Each offer is parsed in its own try block and added only after price, its
                    // last key, is read. An offer missing any key is dropped while the others are
                    // kept. This includes app_url and each creative's imageWidth or imageHeight.
                    try {
                    GrowMobileOffer offer = new GrowMobileOffer();
                    JSONObject sub = jsonArray.getJSONObject(i);

                    String name = sub.getString("title");

                    String app_url = sub.getString("app_url");
                    int cp_id = sub.getInt("campaign_id");

                    offer.title = name;
                    offer.campaignId = cp_id;

                    String teaser = sub.getString("teaser");

                    offer.teaser = teaser;

                    JSONArray carray = sub.getJSONArray("creatives");
                    offer.creatives = new ArrayList<GrowMobileCreative>();
                    for (int j = 0; j < carray.length(); ++j) {
                        GrowMobileCreative creative = new GrowMobileCreative();
                        JSONObject subc = carray.getJSONObject(j);

                        String imgUrl = subc.getString("img_url");
                        int imgWidth = subc.getInt("imageWidth");
                        int imgHeight = subc.getInt("imageHeight");
                        String clickUrl = subc.getString("click_url");

                        creative.imageUrl = imgUrl;
                        creative.clickUrl = clickUrl;
                        offer.creatives.add(creative);
                    }
                    int price = sub.getInt("price");
                    offer.price = price;
                    myOFfers.add(offer);
                    } catch (Exception e) {
                        TZLog.e("GrowMobile", "parseJsonResult offer " + i + " e = " + e.getMessage());
                    }
                }
            }
        } catch (Exception e) {
            TZLog.e("GrowMobile", "paraseJonsResult e = " + e.getMessage());
        }
        return myOFfers;
    }

    /**
     * Builds the query from the app key, the default locale, ANDROID_ID, the advertising id when
     * one is available, the Android release and the device model, then the SHA-1 signature. A
     * failed download leaves strResponse null, which parseJsonResult turns into an empty list.
     */
    public List<GrowMobileOffer> requestOffers() {
        TZLog.i("GrowMobile", "Begin requestOffers");
        StringBuffer url = new StringBuffer(

                "https://publisher-api.growmobile.com/tracking/offers?");
        url.append("app_key=").append("YOUR_GROWMOBILE_APP_KEY");
        // Locale and model pass through Uri.encode; the other values are appended unencoded.
        url.append("&locale=").append(Uri.encode(Locale.getDefault().toString()));

        TZLog.d("GrowMobile", "Violation Terms, Settings.Secure");
        String androidId = Settings.Secure.getString(DTApplication.getInstance().getContentResolver(),
                Settings.Secure.ANDROID_ID);
        url.append("&android_id=").append(androidId);

        AdvertisingIdClient.Info adInfo = DtUtil.getGADInfo();
        if(adInfo!=null && adInfo.getId()!=null){
            url.append("&gaid=").append(adInfo.getId());
        }

        url.append("&system=").append(Build.VERSION.RELEASE); // Android version
        url.append("&model=").append(Uri.encode(Build.MODEL)); // Device model
        // Signature: sha1(APP_KEY:android id:APP_SECRET)
        String signature = DtUtil.SHA1Hash("YOUR_GROWMOBILE_APP_KEY" + ":" + androidId
                + ":" + "YOUR_GROWMOBILE_APP_SECRET");
        url.append("&signature=").append(signature);
        TZLog.i("GrowMobile", "requestOffers url = " + url.toString());
        String strResponse = null;
        try {
            // Synchronous GET; both the connect and read timeouts use CallConfig.readTimeoutMs.
            strResponse = OkHttpUtils
                    .get()
                    .url(url.toString())
                    .build()
                    .connTimeOut(CallConfig.readTimeoutMs)
                    .readTimeOut(CallConfig.readTimeoutMs)
                    .execute().body().string();

        } catch (Exception e) {
            e.printStackTrace();
            TZLog.e(
                    "GrowMobile",
                    "executeRequest...Exception  msg = "
                            + org.apache.commons.lang.exception.ExceptionUtils.getMessage(e) + " cuase = "
                            + org.apache.commons.lang.exception.ExceptionUtils.getRootCauseMessage(e));
        }

        TZLog.d("GrowMobile", "request Result = " + strResponse);

        List<GrowMobileOffer> growmobileOfferList = parseJsonResult(strResponse);

        TZLog.i("GrowMobile", "End requestOffers size = " + growmobileOfferList.size());
        return growmobileOfferList;
    }
}
