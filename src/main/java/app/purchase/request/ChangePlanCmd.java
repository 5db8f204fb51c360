/*
 * Builds the encrypted payload for changing a plan. The mode given to the constructor decides
 * which groups of fields go into the JSON. All modes share identity, current-plan and target-plan
 * keys. Mode 1 leaves out the payment keys, mode 2 adds card and billing address data, and mode 3
 * adds store receipt data. The payload is logged without card data, then RSA-encrypted in full and
 * Base64-encoded.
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

public class ChangePlanCmd extends DTRestCallBase {
    public String subscriptionReceipt;

    public String isoCountryCode;
    public String postalCode;
    public String locality;
    public String cardMonth;
    public String cardYear;
    public String cardCvv;
    public String cardholderName;
    public String countryCodeAlpha2;
    public int currentUserCallPlanId;
    public String cardNumber;
    public String streetAddress;

    public String currentReceipt;
    public String privateNumber;
    public String paymentMethodPlanId;
    public String currency;
    public String deviceData;

    /**
     * Read only by makeBuyInfo, where 1, 2 and 3 are the values with special handling. Any other
     * value still gets the payment keys but no card or receipt block.
     */
    public int mode;
    public int currentPlanType;
    public int planType;
    public String planId;
    public String planIdName;
    public int paymentMethod;

    public String developerPayload;

    /**
     * The mode is fixed at construction, and the remaining fields are public and set directly
     * before makeBuyInfo is called.
     */
    public ChangePlanCmd(int mode) {
        this.mode = mode;
    }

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

            // The "currentPlanId" key is taken from planId, and the target "planId" key below is
            // taken from planIdName, so the two fields must not be swapped.
            buyInfoJson.put("currentPlanId", planId);
            buyInfoJson.put("currentPlanType", this.currentPlanType);
            buyInfoJson.put("currentUserCallPlanId", this.currentUserCallPlanId);
            buyInfoJson.put("currentSubscriptionReceipt", this.currentReceipt);

            buyInfoJson.put("planType", planType);
            buyInfoJson.put("planId", planIdName);
            buyInfoJson.put("isoCountryCode", isoCountryCode);

            // Only mode 1 leaves out paymentMethod, paymentMethodPlanId and currency.
            if (mode != 1) {
                buyInfoJson.put("paymentMethod", paymentMethod);
                buyInfoJson.put("paymentMethodPlanId", paymentMethodPlanId);
                buyInfoJson.put("currency", currency);
            }

            // Mode 2 nests the card fields and a "billing_address" object under "cardInfo". Mode 3
            // adds the store receipt, developer payload and package name at the top level.
            switch (mode) {
                case 2: {
                    JSONObject cardInfoJson = new JSONObject();
                    cardInfoJson.put("number", cardNumber);
                    cardInfoJson.put("year", cardYear);
                    cardInfoJson.put("month", cardMonth);
                    cardInfoJson.put("cvv", cardCvv);
                    cardInfoJson.put("cardholderName", cardholderName);
                    cardInfoJson.put("device_data", deviceData);

                    JSONObject billingAddressJson = new JSONObject();
                    billingAddressJson.put("streetAddress", streetAddress);
                    billingAddressJson.put("locality", locality);
                    billingAddressJson.put("countryCodeAlpha2", countryCodeAlpha2);
                    billingAddressJson.put("postalCode", postalCode);

                    cardInfoJson.put("billing_address", billingAddressJson);
                    buyInfoJson.put("cardInfo", cardInfoJson);
                    break;
                }

                case 3: {
                    buyInfoJson.put("subscriptionReceipt", subscriptionReceipt);
                    buyInfoJson.put("developerPayload", developerPayload);
                    buyInfoJson.put("packageName", AppConstants.PACKAGE_NAME);
                    break;
                }
            }

            // clientInfo is added last so that it appears in both the logged copy and the
            // encrypted text.
            buyInfoJson.put("clientInfo", BillingManager.buildClientInfo());
            String buyInfoText = buyInfoJson.toString();
            // Card details are kept out of the log
            JSONObject logJson = new JSONObject(buyInfoText);
            logJson.remove("cardInfo");
            TZLog.d("Telos", "Change Plan Info: " + logJson.toString());
            try {
                // The same key derivation and RSA call as the other purchase commands are used,
                // applied to the unredacted text.
                byte[] encryptData = RsaCipher.encryptByPublicKey(buyInfoText.getBytes(), XorDecoder.xorDecode("KSApATkuXiJtPhQjOicFRys/IGwsNDEoL1MzIS8hbS8MNSIsACUrBTZCAionJSUlMQtFAUwoUQtYB1IBQF8DXisuUhpYEUFaQQBmXiMiHAUNEEA5LHoZHVIOKQIdLgMoayUqCCIhD00CXjVsABdRCz1WHRo9CnoDDy4hNw4xODo0QQUVJRsFBRAfLQkcWQ4eEyUpMDsFPEVCDBQTAhAeLi0BAV9XIyJdJiU/QTd5DiQeWkESJgddLEoLKE8BHhVbGTQoaF4SJg4PD0wnIV0aD04TIComJS4s", "vendor.example"));
                buyInfo = Base64Util.encodeBase64(encryptData);

            } catch (Exception ignored) {

            }
        } catch (Exception ignored) {

        }
        // Empty when any step above threw, otherwise the Base64 of the encrypted payload.
        return buyInfo;
    }
}
