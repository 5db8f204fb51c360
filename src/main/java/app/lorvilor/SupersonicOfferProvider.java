/*
 * Fetches native offers from a remote offer service, parses the JSON reply into OfferItem records
 * and turns them into offerwall objects with provider type 6. requestOfferObjects drives the path:
 * requestOffers builds a query from device, carrier, location and advertising-ID data and blocks
 * on the HTTP call. It then hands the body to parseOffers, which also replaces supportUrl and
 * saves it to OfferwallConfigStore. Parse and conversion errors end in an empty or shorter list
 * instead of propagating.
 */
package app.lorvilor;

import android.location.Location;
import android.net.Uri;
import android.os.Build;

import com.google.android.gms.ads.identifier.AdvertisingIdClient;
import com.zhy.http.okhttp.OkHttpUtils;

import app.ads.AdManager;
import app.settings.AppConstants;
import app.util.CallConfig;
import app.util.TelephonyUtil;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import me.elrania.app.im.lorvilor.DTLorviLorObject;
import me.elrania.app.im.util.DTSystemContext;
import me.elrania.app.im.util.DtUtil;
import me.elrania.app.im.util.LocationHelper;
import me.syvovik.app.im.log.TZLog;

import org.json.JSONArray;
import org.json.JSONObject;

public class SupersonicOfferProvider {
    private static final String TAG = "SupersonicadsOfferProvider";

    /**
     * Raw offer as read from one entry of the reply's offers array. data holds the creative
     * fields.
     */
    public static class OfferItem {
        public long offerId;
        public int rewards;
        public String packageName;
        public OfferData2 data;
    }

    public static class OfferData2 {
        public String title;
        public String description;
        public String clickUrl;
        public String imageUrl;
    }

    /**
     * Starts as the value stored in OfferwallConfigStore. Each reply with errorCode 0 overwrites
     * it.
     */
    public String supportUrl;
    
    public SupersonicOfferProvider() {
        supportUrl = OfferwallConfigStore.getInstance().getSupportUrl();
        TZLog.d(TAG, "SupersonicadsOfferProvider support url = " + supportUrl);
    };

    /**
     * Gives provider type 6 and offer type 1, marks the offer free, not completed and not repeat.
     * srcData and its title must be non-null or this throws; requestOfferObjects turns that into
     * an empty result.
     */
    public DTLorviLorObject toOfferObject(OfferItem srcObj) {
        DTLorviLorObject dstObj = new DTLorviLorObject();

        OfferData2 srcData = srcObj.data;

        dstObj.adProviderType = 6;
        // md5Name uses the normalized title while name keeps the full trimmed title, e.g. "Foo:
        // Bar" keeps that name but hashes "Foo".
        dstObj.md5Name = OfferHelper.md5Of(OfferHelper.formatOfferTitle(srcData.title));
        dstObj.name = srcData.title.trim();
        dstObj.isOfferFree = true;
        dstObj.offertype = 1;
        dstObj.offerid = String.valueOf(srcObj.offerId);
        dstObj.detail = srcData.description;
        dstObj.linkAction = srcData.clickUrl;
        dstObj.imageUrl = srcData.imageUrl;
        dstObj.reward = String.valueOf(srcObj.rewards);
        dstObj.isCompletedOffer = false;
        dstObj.isRepeatOffer = false;
        dstObj.setPackageName(srcObj.packageName);

        TZLog.d(TAG, "Supersonicads create super offer obj " + " packageName" + dstObj.getPackageName() 
                + " linkAction = " + dstObj.linkAction + " reward = " + dstObj.reward);

        return dstObj;
    }

    public List<DTLorviLorObject> requestOfferObjects() {

        List<OfferItem> srcList = requestOffers();
        List<DTLorviLorObject> dstList;

        // requestOffers never returns null, because parseOffers returns a list even for null
        // input.
        if (srcList.isEmpty()){
            return Collections.emptyList();
        }

        // One item that fails to convert discards the whole batch, not just that item.
        try{
            dstList = new ArrayList<>(srcList.size());
            for(OfferItem obj: srcList){
                dstList.add(toOfferObject(obj));
            }
        }catch (Exception e){
            return Collections.emptyList();
        }

        return dstList;
    }

    /**
     * No caching: each call sends a fresh network request.
     */
    public List<DTLorviLorObject> getOfferObjectsForCompleteCheck() {
        TZLog.i(TAG, "getOfferObjectListForCheckOfferComplete");
        return requestOfferObjects();
    }

    public String getSupportUrl() {
        return supportUrl;
    }

    /**
     * Returns an empty list for null input or a non-zero errorCode. When a later step throws, the
     * items added before it are kept, because the list is returned after the catch.
     */
    public ArrayList<OfferItem> parseOffers(String resultString) {
        ArrayList<OfferItem> offerList = new ArrayList<OfferItem>();

        if (resultString == null) {
            return offerList;
        }

        try {
            JSONObject offerJsonObject = new JSONObject(resultString);
            JSONObject jb = offerJsonObject.getJSONObject("response");

            int errorCode = jb.getInt("errorCode");

            TZLog.i(TAG, "parseJsonResult errorCode = " + errorCode);

            switch (errorCode) {
                case 0:
                    // read the status page url and drop the nativeAd=1 parameter from it
                    JSONObject info = jb.getJSONObject("generalInformation");
                    supportUrl = info.getString("statusPageUrl");

                    // Only an exact "nativeAd=1" segment between ampersands is dropped, e.g.
                    // "a=1&nativeAd=1&b=2" gives "a=1&b=2". The checks on i and on an empty result
                    // keep a leading "&" out when the first segment is dropped.
                    if(supportUrl != null && supportUrl.contains("nativeAd=1")){
                        String[] splits = supportUrl.split("&");
                        supportUrl = "";
                        for (int i = 0; i < splits.length; i++) {
                            if(!"nativeAd=1".equals(splits[i])){
                                if(i != 0 && !supportUrl.isEmpty()){
                                    supportUrl += "&";
                                }
                                supportUrl += splits[i];
                            }
                        }
                    }

                    // Saved before the offers are read, so a later parse failure still leaves the
                    // new URL stored.
                    OfferwallConfigStore.getInstance().setSupportUrl(supportUrl);
                    OfferwallConfigStore.getInstance().save();


                    //try to get the offers
                    JSONArray offerJsonArray = jb.getJSONArray("offers");
                    for (int index = 0; index < offerJsonArray.length(); index++) {
                        OfferItem offer = new OfferItem();
                        JSONObject offerJsonObject2 = offerJsonArray.getJSONObject(index);

                        offer.offerId = offerJsonObject2.getLong("offerId");
                        // rewards is read as a double and truncated, e.g. 12.7 becomes 12.
                        offer.rewards = (int)offerJsonObject2.getDouble("rewards");

                        // These values are unused, but the reads throw when a key is missing. That
                        // ends parsing of this and all later entries.
                        offerJsonObject2.getString("disclaimer");
                        offerJsonObject2.getString("rewardsText");
                        offer.packageName = offerJsonObject2.optString("bundleId");

                        // If creatives or Icon is absent, the next read on it throws. Parsing then
                        // stops through the catch below, the same as for a missing required key.
                        JSONObject creative = offerJsonObject2.optJSONObject("creatives");

                        OfferData2 data = new OfferData2();
                        creative.getString("creativeId");
                        data.clickUrl = creative.getString("clickurl");

                        data.description = offerJsonObject2.getString("description");
                        data.title = offerJsonObject2.getString("title");

                        JSONObject assets = creative.getJSONObject("Assets");
                        JSONObject background = assets.optJSONObject("Icon");

                        data.imageUrl = background.optString("url");
                        background.optInt("imageWidth");
                        background.optInt("imageHeight");

                        offer.data = data;

                        offerList.add(offer);
                    }
                    break;
                default:
                    break;
            }
        }catch(Exception e){
            TZLog.e(TAG, "parseJsonResult exception e = " + org.apache.commons.lang.exception.ExceptionUtils.getStackTrace(e));
        }
        return offerList;
    }

    /**
     * Optional identifiers are appended only when non-null and non-empty. Carrier, model and
     * manufacturer are URI-encoded. The OS version, location and advertising-ID values are
     * appended as they are.
     */
    public List<OfferItem> requestOffers() {
        TZLog.i(TAG, "Begin requestOffers");

        StringBuffer url = new StringBuffer("https://www.supersonicads.com/delivery/mobilePanel.php?");
        url.append("applicationUserId=").append(AdManager.getAdUserId());
        url.append("&applicationKey=").append(AppConstants.shortId);
        url.append("&deviceOs=android");

        String macAddress = DTSystemContext.getWifiMacAddress();
        if(null != macAddress && !"".equals(macAddress))
        {
            url.append("&deviceIds[MAC]=").append(macAddress);
        }

        String deviceId = DTSystemContext.getDeviceId();
        if(deviceId != null && ! deviceId.isEmpty()){
            url.append("&deviceIds[IMEI]=").append(deviceId);
        }

        String androidId = DTSystemContext.getAndroidId();
        if(androidId != null && ! androidId.isEmpty()){
            url.append("&deviceIds[AndroidId]=").append(androidId);
        }

        String networkOperatorName = TelephonyUtil.getNetworkOperatorName();
        if(null != networkOperatorName && !"".equals(networkOperatorName))
        {
            url.append("&mobileCarrier=").append(Uri.encode(networkOperatorName));
        }

        String deviceModel = Build.MODEL;
        url.append("&deviceModel=").append(Uri.encode(deviceModel));

        String deviceOEM = Build.MANUFACTURER;
        url.append("&deviceOEM=").append(Uri.encode(deviceOEM));

        String deviceOSVersion = Build.VERSION.RELEASE;
        url.append("&deviceOSVersion=").append(deviceOSVersion);

        // Sent as "latitude,longitude" in decimal degrees, and only when a last known fix exists.
        Location location = LocationHelper.getInstance().getLastLocation();
        if (null != location) {
            url.append("&location=");
            url.append(location.getLatitude() + "," + location.getLongitude());

        }

        url.append("&format=json");
        url.append("&nativeAd=1");

        // When the advertising ID info is unavailable, both its limit-tracking flag and its ID are
        // left out.
        AdvertisingIdClient.Info adInfo = DtUtil.getGADInfo();
        if(adInfo != null){
            url.append("&isLimitAdTrackingEnabled=" + adInfo.isLimitAdTrackingEnabled());
            url.append("&deviceIds[AID]=" + adInfo.getId());
        }

        String apiUrl = url.toString();
        TZLog.i(TAG, "requestOffers url = " + apiUrl);

        // Stays null if the call throws IOException. parseOffers then returns an empty list.
        String jsonString = null;
        try {
            // Blocks the calling thread. The connect and read timeouts both use
            // CallConfig.requestTimeout.
            jsonString = OkHttpUtils
                    .get()
                    .url(apiUrl)
                    .build()
                    .connTimeOut(CallConfig.requestTimeout)
                    .readTimeOut(CallConfig.requestTimeout)
                    .execute()
                    .body()
                    .string();
        } catch (IOException e) {
            e.printStackTrace();
            TZLog.e(TAG, "executeRequest...Exception "  + " msg = " + org.apache.commons.lang.exception.ExceptionUtils.getMessage(e) + " cuase = " + org.apache.commons.lang.exception.ExceptionUtils.getRootCauseMessage(e));
        }

        TZLog.d(TAG, "requestResult = " + jsonString);

        List<OfferItem> offerList = parseOffers(jsonString);

        TZLog.i(TAG, "End requestOffers size = " + offerList.size());

        return offerList;
    }
}
