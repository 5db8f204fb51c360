/*
 * Builds the encrypted payload for a subscription purchase check. It combines account and device
 * identity with the number, its location codes, the plan and the store purchase data (receipt,
 * order id, developer payload). makeBuyInfo puts every field into one JSON object, logs it, then
 * RSA-encrypts and Base64-encodes it.
 */
package app.purchase.request;

import app.billing2.BillingManager;
import app.core.AppInfo;
import i.a.a.a.crypto.Base64Util;
import i.a.a.a.crypto.RsaCipher;
import i.a.a.a.crypto.XorDecoder;

import me.elrania.app.im.tp.TpClient;
import me.syvovik.app.im.datatype.DTRestCallBase;
import me.syvovik.app.im.log.TZLog;

import org.json.JSONObject;

import app.settings.AppConstants;

public class CheckSubBuyCmd extends DTRestCallBase {
    public String privateNumber;
    public int privateNumType;
    public int countryCode;
    public int areaCode;
    public String isoCountryCode;
    public int providerId;
    public String packageServiceId;
    public String planId;

    public int paymentMethod;
    public String currency;

    public String subscriptionReceipt;
    public String orderId;
    public String developerPayload;
    public String paymentMethodPlanId;

    /**
     * Returns "" if anything throws, for example a non-numeric account id or user number in
     * Long.parseLong or a failure in encryption.
     */
    public String makeBuyInfo() {
        String buyInfo = "";
        try {
            JSONObject buyInfoJson = new JSONObject();
            buyInfoJson.put("domainId", "me.elrania.im");
            buyInfoJson.put("appType", 5);
            buyInfoJson.put("platform", "Android");
            buyInfoJson.put("publicId", Long.parseLong(AppInfo.getInstance().getAccountId()));
            buyInfoJson.put("userId", Long.parseLong(AppInfo.getInstance().getUserNumber()));
            buyInfoJson.put("deviceId", TpClient.getInstance().getDeviceId());

            buyInfoJson.put("privateNum", privateNumber);
            buyInfoJson.put("privateNumType", privateNumType);
            buyInfoJson.put("isoCountryCode", isoCountryCode);
            buyInfoJson.put("countryCode", countryCode);
            buyInfoJson.put("areaCode", areaCode);
            buyInfoJson.put("providerId", providerId);
            // The key is spelled "packageserviceId" with a lowercase s, and the same spelling is
            // used in CreateSubBuyCmd.
            buyInfoJson.put("packageserviceId", packageServiceId);
            buyInfoJson.put("planId", planId);

            buyInfoJson.put("paymentMethod", paymentMethod);
            buyInfoJson.put("paymentMethodPlanId", paymentMethodPlanId);
            buyInfoJson.put("currency", currency);
            buyInfoJson.put("subscriptionReceipt", subscriptionReceipt);
            // The package name is sent alongside the receipt and developer payload, which together
            // describe the store purchase being checked.
            buyInfoJson.put("packageName", AppConstants.PACKAGE_NAME);
            buyInfoJson.put("developerPayload", developerPayload);
            buyInfoJson.put("orderId", orderId);
            buyInfoJson.put("clientInfo", BillingManager.buildClientInfo());
            // Logs the complete payload, receipt and order id included, since there is no card
            // block to remove here.
            TZLog.d("Telos", "Check Sub Buy Info: " + buyInfoJson.toString());
            try {
                // The literal arguments and the JSON bytes are the same as in the other purchase
                // commands. The string bytes use the default charset.
                byte[] encryptData = RsaCipher.encryptByPublicKey(buyInfoJson.toString().getBytes(), XorDecoder.xorDecode("KSApATkuXiJtPhQjOicFRys/IGwsNDEoL1MzIS8hbS8MNSIsACUrBTZCAionJSUlMQtFAUwoUQtYB1IBQF8DXisuUhpYEUFaQQBmXiMiHAUNEEA5LHoZHVIOKQIdLgMoayUqCCIhD00CXjVsABdRCz1WHRo9CnoDDy4hNw4xODo0QQUVJRsFBRAfLQkcWQ4eEyUpMDsFPEVCDBQTAhAeLi0BAV9XIyJdJiU/QTd5DiQeWkESJgddLEoLKE8BHhVbGTQoaF4SJg4PD0wnIV0aD04TIComJS4s", "vendor.example"));
                buyInfo = Base64Util.encodeBase64(encryptData);

            } catch (Exception ignored) {

            }
        } catch (Exception ignored) {

        }
        return buyInfo;
    }
}
