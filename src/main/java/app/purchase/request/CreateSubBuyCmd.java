/*
 * Builds the encrypted card-purchase payload for a new subscription. It uses number and location
 * fields declared here, plus card, billing, product and currency fields inherited from
 * DTBrainTreePurchaseCmd. makeBuyInfo assembles the JSON, logs a copy without card data, and
 * encrypts the full text. It returns the Base64 result and also stores it in the inherited buyInfo
 * field.
 */
package app.purchase.request;

import app.billing2.BillingManager;
import app.core.AppInfo;
import i.a.a.a.crypto.Base64Util;
import i.a.a.a.crypto.RsaCipher;
import i.a.a.a.crypto.XorDecoder;

import me.elrania.app.im.datatype.DTBrainTreePurchaseCmd;
import me.elrania.app.im.tp.TpClient;
import me.syvovik.app.im.log.TZLog;

import org.json.JSONObject;

public class CreateSubBuyCmd extends DTBrainTreePurchaseCmd {
    public String privateNumber;
    public int privateNumType;
    public int countryCode;
    public int areaCode;
    public int providerId;
    public String packageServiceId;
    public String paymentMethodPlanId;

    /**
     * Overrides the superclass builder. Callers must set the card, address and plan fields first,
     * because unset ones are sent as whatever they hold.
     */
    @Override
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
            buyInfoJson.put("packageserviceId", packageServiceId);
            // The plan key comes from the inherited productId rather than a field of this class.
            buyInfoJson.put("planId", productId);

            // The payment method is always the constant 8 here, unlike CheckSubBuyCmd, which sends
            // its paymentMethod field.
            buyInfoJson.put("paymentMethod", 8);
            buyInfoJson.put("paymentMethodPlanId", paymentMethodPlanId);
            buyInfoJson.put("currency", currency);

            JSONObject cardInfoJson = new JSONObject();
            cardInfoJson.put("number", number);
            cardInfoJson.put("year", year);
            cardInfoJson.put("month", month);
            cardInfoJson.put("cvv", cvv);
            cardInfoJson.put("cardholderName", cardholderName);
            cardInfoJson.put("device_data", deviceData);

            JSONObject billingAddressJson = new JSONObject();
            // The inherited address fields are renamed for the server: cardholderAddress becomes
            // streetAddress, cardCity becomes locality, cardCountry becomes countryCodeAlpha2 and
            // cardPostCode becomes postalCode.
            billingAddressJson.put("streetAddress", cardholderAddress);
            billingAddressJson.put("locality", cardCity);
            billingAddressJson.put("countryCodeAlpha2", cardCountry);
            billingAddressJson.put("postalCode", cardPostCode);

            cardInfoJson.put("billing_address", billingAddressJson);
            buyInfoJson.put("cardInfo", cardInfoJson);

            buyInfoJson.put("clientInfo", BillingManager.buildClientInfo());
            // Card details are kept out of the log
            JSONObject logJson = new JSONObject(buyInfoJson.toString());
            logJson.remove("cardInfo");
            TZLog.d("Telos", "Create Sub Buy Info: " + logJson.toString());
            try {
                byte[] encryptData = RsaCipher.encryptByPublicKey(buyInfoJson.toString().getBytes(), XorDecoder.xorDecode("KSApATkuXiJtPhQjOicFRys/IGwsNDEoL1MzIS8hbS8MNSIsACUrBTZCAionJSUlMQtFAUwoUQtYB1IBQF8DXisuUhpYEUFaQQBmXiMiHAUNEEA5LHoZHVIOKQIdLgMoayUqCCIhD00CXjVsABdRCz1WHRo9CnoDDy4hNw4xODo0QQUVJRsFBRAfLQkcWQ4eEyUpMDsFPEVCDBQTAhAeLi0BAV9XIyJdJiU/QTd5DiQeWkESJgddLEoLKE8BHhVbGTQoaF4SJg4PD0wnIV0aD04TIComJS4s", "vendor.example"));
                buyInfo = Base64Util.encodeBase64(encryptData);
                // The field is updated only on success. If encryption fails, the method returns ""
                // but the field keeps any earlier value.
                this.buyInfo = buyInfo;

            } catch (Exception e) {

            }
        } catch (Exception ignored) {

        }
        return buyInfo;
    }
}
