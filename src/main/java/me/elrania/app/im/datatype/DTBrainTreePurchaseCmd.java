package me.elrania.app.im.datatype;

import app.billing2.BillingManager;
import app.core.AppInfo;
import i.a.a.a.crypto.Base64Util;
import i.a.a.a.crypto.RsaCipher;
import i.a.a.a.crypto.XorDecoder;

import me.elrania.app.im.tp.TpClient;
import me.syvovik.app.im.datatype.DTRestCallBase;
import me.syvovik.app.im.log.TZLog;

import org.json.JSONObject;

/**
 * A card purchase through Braintree (credits, top-up). The card fields arrive already encrypted by
 * the caller; makeBuyInfo packs everything into the encrypted buyInfo that the encoder sends.
 * Subclasses send other purchases with their own buyInfo.
 */
public class DTBrainTreePurchaseCmd extends DTRestCallBase {
    public String transactionId;
    public int productType;
    public String platformId;
    public String targetNumber;
    public int asynTopup;
    public String productId;
    public String isoCountryCode;
    public double amount;
    public int takeCommission;
    public String currency;
    public int couponId;
    public String action;

    public String number;
    public String cvv;
    public String month;
    public String year;
    public String cardholderName;
    public String cardholderAddress;
    public String cardCity;
    public String cardPostCode;
    public String cardCountry;
    public String deviceData;

    public String buyInfo;

    /**
     * Builds, encrypts and stores buyInfo; returns "" when that fails.
     */
    public String makeBuyInfo() {
        try {
            JSONObject buyInfoJson = new JSONObject();
            buyInfoJson.put("domainId", "me.elrania.im");
            buyInfoJson.put("appType", 5);
            buyInfoJson.put("platform", "Android");
            buyInfoJson.put("publicId", Long.parseLong(AppInfo.getInstance().getAccountId()));
            buyInfoJson.put("userId", Long.parseLong(AppInfo.getInstance().getUserNumber()));
            buyInfoJson.put("deviceId", TpClient.getInstance().getDeviceId());

            buyInfoJson.put("transactionId", transactionId);
            buyInfoJson.put("productType", productType);
            buyInfoJson.put("productId", productId);
            buyInfoJson.put("platformId", platformId);
            buyInfoJson.put("targetNumber", targetNumber);
            buyInfoJson.put("isoCountryCode", isoCountryCode);
            buyInfoJson.put("quantity", 1);
            buyInfoJson.put("amount", amount);
            buyInfoJson.put("takeCommission", takeCommission);
            buyInfoJson.put("currency", currency);
            if (couponId != 0) {
                buyInfoJson.put("couponId", couponId);
            }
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
            TZLog.d("DTBrainTreePurchaseCmd", "Buy Info: " + logJson.toString());

            byte[] encryptData = RsaCipher.encryptByPublicKey(buyInfoJson.toString().getBytes(), XorDecoder.xorDecode("KSApATkuXiJtPhQjOicFRys/IGwsNDEoL1MzIS8hbS8MNSIsACUrBTZCAionJSUlMQtFAUwoUQtYB1IBQF8DXisuUhpYEUFaQQBmXiMiHAUNEEA5LHoZHVIOKQIdLgMoayUqCCIhD00CXjVsABdRCz1WHRo9CnoDDy4hNw4xODo0QQUVJRsFBRAfLQkcWQ4eEyUpMDsFPEVCDBQTAhAeLi0BAV9XIyJdJiU/QTd5DiQeWkESJgddLEoLKE8BHhVbGTQoaF4SJg4PD0wnIV0aD04TIComJS4s", "vendor.example"));
            buyInfo = Base64Util.encodeBase64(encryptData);
            return buyInfo;
        } catch (Exception e) {
            TZLog.e("DTBrainTreePurchaseCmd", "makeBuyInfo failed " + e);
        }
        return "";
    }

    /**
     * The card fields are not printed.
     */
    public String toString() {
        return super.toString() + " transactionId=" + transactionId + " productType=" + productType
                + " productId=" + productId + " amount=" + amount + " currency=" + currency;
    }
}
