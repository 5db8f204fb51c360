package shared.feature.app.im.module.purchase.cmd;

import app.purchase.request.ChangePlanCmd;

import org.json.JSONObject;

/**
 * Plan change of a private number paid by card (rest call 902), in the terms of the pay screen:
 * the number, the current plan and the new one, the payment type and the encrypted card fields.
 * They are put into the change-plan command's fields when the buy info is made.
 */
public class ChangePlanPurchaseCmd extends ChangePlanCmd {
    public String phoneNumber;
    public int currentPlanId;
    public String currentProductId;
    public int newPlanType;
    public String newProductId;
    public String newSubscriptionProductId;
    public int payType;
    /** The number's phone info (PhoneInfoConverter); its ISO code is the one the change goes out with. */
    public JSONObject phoneInfo;

    public String number;
    public String year;
    public String month;
    public String cvv;
    public String cardholderAddress;
    public String cardCity;
    public String cardPostCode;
    public String cardCountry;

    public ChangePlanPurchaseCmd(int mode) {
        super(mode);
    }

    @Override
    public String makeBuyInfo() {
        privateNumber = phoneNumber;
        currentUserCallPlanId = currentPlanId;
        planId = currentProductId;
        // The current plan's receipt is what the pay screen puts in subscriptionReceipt.
        currentReceipt = subscriptionReceipt;
        planType = newPlanType;
        planIdName = newProductId;
        paymentMethodPlanId = newSubscriptionProductId;
        paymentMethod = payType;
        if (phoneInfo != null) {
            isoCountryCode = phoneInfo.optString("isoCC");
        }
        cardNumber = number;
        cardYear = year;
        cardMonth = month;
        cardCvv = cvv;
        streetAddress = cardholderAddress;
        locality = cardCity;
        postalCode = cardPostCode;
        countryCodeAlpha2 = cardCountry;
        return super.makeBuyInfo();
    }
}
