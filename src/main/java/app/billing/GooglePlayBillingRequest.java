/*
 * Builds and queues three billing server calls through DtHttpUtil, passing each caller's callback
 * through unchanged. createOrder carries the product, price, coupon, action, app version and
 * client info. deliver and verifyPurchaseData both carry a receipt built by buildDeliverParams.
 * That receipt is a JSON object holding the purchase's original JSON, its signature and a payload
 * string. It is encrypted with RsaCipher.encryptByPublicKey using a key from XorDecoder, then
 * Base64-encoded and URI-encoded.
 */
package app.billing;

import android.net.Uri;

import com.android.billingclient.api.Purchase;

import app.billing2.BillingManager;
import app.cache.net.core.rest.RequestCallBack;
import i.a.a.a.crypto.Base64Util;
import i.a.a.a.crypto.RsaCipher;
import i.a.a.a.crypto.XorDecoder;
import app.settings.AppConstants;

import me.elrania.app.im.util.DtUtil;
import me.elrania.app.im.datatype.DTVirtualProduct;
import me.syvovik.app.im.log.TZLog;
import me.syvovik.im.core.edgehttp.DtHttpUtil;
import me.syvovik.im.core.edgehttp.DtRequestParams;

import org.json.JSONObject;

public class GooglePlayBillingRequest {


    public static <T> void postCreateOrder(DTVirtualProduct product, String paymentQuantify, String offerId, String appLogInfo, RequestCallBack<T> downloadResponse) {

        DtRequestParams params = buildCreateOrderParams(product, paymentQuantify, offerId, appLogInfo);
        String url = "/billing/gpiab/createOrder";

        DtHttpUtil dtHttpUtil = DtHttpUtil.INSTANCE;
        dtHttpUtil.enqueueRequest(url, params, downloadResponse);
    }


    public static <T> void postDeliver(Purchase purchase, String developerPayload, RequestCallBack<T> downloadResponse) {

        // The signed JSON and signature are read straight from the Play Billing Purchase.
        DtRequestParams params = buildDeliverParams(purchase.getOriginalJson(), purchase.getSignature(), developerPayload);
        String url = "/billing/gpiab/deliver";

        DtHttpUtil dtHttpUtil = DtHttpUtil.INSTANCE;
        dtHttpUtil.enqueueRequest(url, params, downloadResponse);
    }

    public static DtRequestParams buildCreateOrderParams(DTVirtualProduct product, String paymentQuantify, String offerId, String appLogInfo) {
        DtRequestParams params = new DtRequestParams();
        String domainId = "com.example.phoneapp";
        String bid = AppConstants.packageName;
        params.putParam("domainId", domainId);
        params.putParam("bid", bid);
        params.putParam("productId", product.getProductId());
        // The price text is URI-encoded here, as is the client info below; the other values are
        // added as given.
        params.putParam("priceInfo", Uri.encode(paymentQuantify));

        // A null action or coupon becomes an empty string, so both parameters are always sent.
        appLogInfo = appLogInfo == null ? "" : appLogInfo;
        offerId = offerId == null ? "" : offerId;
        params.putParam("couponId", offerId);
        params.putParam("action", appLogInfo);
        params.putParam("appVersion", DtUtil.getAppVersionName());

        params.putParam("c", Uri.encode(BillingManager.makeClientInfo()));
        // The query string is built only for the log line; the params object is what
        // enqueueRequest receives.
        String queryString = params.buildQueryString();
        TZLog.i("GPBillingRequest", "createInAppOrder requestParams = " + queryString);
        return params;
    }

    public static DtRequestParams buildDeliverParams(String originalJson, String signature, String developerPayload) {
        DtRequestParams params = new DtRequestParams();
        // Any exception from building or encrypting the JSON is printed and swallowed, and the
        // params come back with no receipt entry.
        try {
            JSONObject PurchaseData = new JSONObject();
            // response_code is fixed at 0. The payload goes in as developerPayload, which
            // postVerifyPurchase fills with its purchaseData argument.
            PurchaseData.put("response_code", 0);
            PurchaseData.put("purchase_data", originalJson);
            PurchaseData.put("data_signature", signature);
            PurchaseData.put("developerPayload", developerPayload);
            byte[] purchaseDataBytes = RsaCipher.encryptByPublicKey(PurchaseData.toString().getBytes(),
                    XorDecoder.xorDecode("KSApATkuXiJtPhQjOicFRys/IGwsNDEoL1MzIS8hbS8MNSIsACUrBTZCAionJSUlMQtFAUwoUQtYB1IBQF8DXisuUhpYEUFaQQBmXiMiHAUNEEA5LHoZHVIOKQIdLgMoayUqCCIhD00CXjVsABdRCz1WHRo9CnoDDy4hNw4xODo0QQUVJRsFBRAfLQkcWQ4eEyUpMDsFPEVCDBQTAhAeLi0BAV9XIyJdJiU/QTd5DiQeWkESJgddLEoLKE8BHhVbGTQoaF4SJg4PD0wnIV0aD04TIComJS4s",
                            "phoneapp.example"));
            params.putParam("receipt", Uri.encode(Base64Util.encodeBase64(purchaseDataBytes)));
        } catch (Exception e) {
            e.printStackTrace();
        }
        return params;
    }

    public static <T> void postVerifyPurchase(Purchase purchase, String purchaseData, RequestCallBack<T> callback) {
        DtRequestParams params = buildDeliverParams(purchase.getOriginalJson(), purchase.getSignature(), purchaseData);
        String url = "/billing/gpiab/verifyPurchaseData";

        DtHttpUtil dtHttpUtil = DtHttpUtil.INSTANCE;
        dtHttpUtil.enqueueRequest(url, params, callback);
    }
}
