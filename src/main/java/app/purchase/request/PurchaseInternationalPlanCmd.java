/*
 * Builds the encrypted card payload for buying one international plan product. It uses product,
 * amount, currency and country fields declared here, together with card and billing fields
 * inherited from DTBrainTreePurchaseCmd. makeBuyInfo assembles the JSON, logs it without card
 * data, and encrypts and encodes the full text. Unlike CreateSubBuyCmd, it only returns the result
 * and does not store it in the inherited buyInfo field.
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

public class PurchaseInternationalPlanCmd extends DTBrainTreePurchaseCmd {

    public int productType;
    public String planProductId;
    public double amount;
    public String planCurrency;
    public String planIsoCountryCode;

    @Override
    public String makeBuyInfo() {
        // Left unassigned on purpose, because the only read is the return after a successful
        // encoding. Every failure path reaches the final return "".
        String buyInfo;
        try {

            JSONObject buyInfoJson = new JSONObject();
            buyInfoJson.put("domainId", "me.elrania.im");
            buyInfoJson.put("appType", 5);
            buyInfoJson.put("platform", "Android");
            buyInfoJson.put("publicId", Long.parseLong(AppInfo.getInstance().getAccountId()));
            buyInfoJson.put("userId", Long.parseLong(AppInfo.getInstance().getUserNumber()));
            buyInfoJson.put("deviceId", TpClient.getInstance().getDeviceId());

            // Product fields come from the plan-prefixed fields of this class, not from the
            // inherited productId, isoCountryCode or currency.
            buyInfoJson.put("productType", productType);
            buyInfoJson.put("productId", planProductId);
            buyInfoJson.put("isoCountryCode", planIsoCountryCode);
            // Quantity is always 1, and amount is sent as the double held in the field, with no
            // rounding.
            buyInfoJson.put("quantity", 1);
            buyInfoJson.put("amount", amount);
            buyInfoJson.put("currency", planCurrency);

            buyInfoJson.put("paymentMethod", 8);

            JSONObject cardInfoJson = new JSONObject();
            cardInfoJson.put("number", number);
            cardInfoJson.put("year", year);
            cardInfoJson.put("month", month);
            cardInfoJson.put("cvv", cvv);
            cardInfoJson.put("cardholderName", cardholderName);
            cardInfoJson.put("device_data", deviceData);

            JSONObject billingAddressJson = new JSONObject();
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
            TZLog.d("Telos", "Purchase International Plan Buy Info: " + logJson.toString());
            try {
                // The key argument and charset handling are the same as in the other purchase
                // commands.
                byte[] encryptData = RsaCipher.encryptByPublicKey(buyInfoJson.toString().getBytes(), XorDecoder.xorDecode("KSApATkuXiJtPhQjOicFRys/IGwsNDEoL1MzIS8hbS8MNSIsACUrBTZCAionJSUlMQtFAUwoUQtYB1IBQF8DXisuUhpYEUFaQQBmXiMiHAUNEEA5LHoZHVIOKQIdLgMoayUqCCIhD00CXjVsABdRCz1WHRo9CnoDDy4hNw4xODo0QQUVJRsFBRAfLQkcWQ4eEyUpMDsFPEVCDBQTAhAeLi0BAV9XIyJdJiU/QTd5DiQeWkESJgddLEoLKE8BHhVbGTQoaF4SJg4PD0wnIV0aD04TIComJS4s", "vendor.example"));
                buyInfo = Base64Util.encodeBase64(encryptData);
                return buyInfo;

            } catch (Exception ignored) {

            }
        } catch (Exception ignored) {

        }
        // Reached on any exception, so an empty string means the payload could not be built.
        return "";
    }
}
