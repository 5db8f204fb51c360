/*
 * Builds the payload for a subscription cancel request. It holds the number, plan and receipt to
 * cancel, and makeCancelInfo combines them with account and device identity. The method serializes
 * the result to JSON, encrypts it and returns it as Base64.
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

public class CancelSubscriptionCmd extends DTRestCallBase {
    public String privateNumber;
    public int planType;
    public String planId;
    public String subscriptionReceipt;

    /**
     * Returns an empty string if any step fails, including JSON puts, parsing the ids, encryption
     * or encoding, so callers get "" rather than an exception.
     */
    public String makeCancelInfo() {
        String cancelInfo = "";
        try {
            JSONObject cancelInfoJson = new JSONObject();
            cancelInfoJson.put("domainId", "me.elrania.im");
            cancelInfoJson.put("appType", 5);
            cancelInfoJson.put("platform", AppConstants.PLATFORM_NAME);
            // Long.parseLong throws if the account id or user number is null or not numeric, and
            // the outer catch then makes the method return "".
            cancelInfoJson.put("publicId", Long.parseLong(AppInfo.getInstance().getAccountId()));
            cancelInfoJson.put("userId", Long.parseLong(AppInfo.getInstance().getUserNumber()));
            cancelInfoJson.put("deviceId", TpClient.getInstance().getDeviceId());

            cancelInfoJson.put("privateNum", privateNumber);
            cancelInfoJson.put("currentPlanType", planType);
            cancelInfoJson.put("currentPlanId", planId);
            cancelInfoJson.put("currentSubscriptionReceipt", subscriptionReceipt);
            cancelInfoJson.put("clientInfo", BillingManager.buildClientInfo());

            // The whole plaintext payload is logged, including the private number and receipt,
            // because this class has no card data to strip.
            TZLog.d("Telos", "Cancel Sub Info: " + cancelInfoJson.toString());
            try {
                // The key argument is produced at call time by XorDecoder.xorDecode from the two
                // literal strings. The JSON bytes use the platform default charset.
                byte[] encryptData = RsaCipher.encryptByPublicKey(cancelInfoJson.toString().getBytes(), XorDecoder.xorDecode("KSApATkuXiJtPhQjOicFRys/IGwsNDEoL1MzIS8hbS8MNSIsACUrBTZCAionJSUlMQtFAUwoUQtYB1IBQF8DXisuUhpYEUFaQQBmXiMiHAUNEEA5LHoZHVIOKQIdLgMoayUqCCIhD00CXjVsABdRCz1WHRo9CnoDDy4hNw4xODo0QQUVJRsFBRAfLQkcWQ4eEyUpMDsFPEVCDBQTAhAeLi0BAV9XIyJdJiU/QTd5DiQeWkESJgddLEoLKE8BHhVbGTQoaF4SJg4PD0wnIV0aD04TIComJS4s", "vendor.example"));
                cancelInfo = Base64Util.encodeBase64(encryptData);

            } catch (Exception e) {

            }

        } catch (Exception e) {

        }
        return cancelInfo;
    }
}
