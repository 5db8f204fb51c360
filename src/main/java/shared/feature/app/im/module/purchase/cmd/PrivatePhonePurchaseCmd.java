package shared.feature.app.im.module.purchase.cmd;

import app.purchase.request.CreateSubBuyCmd;

/**
 * Card purchase of a new private number with its plan (rest call 1201), in the terms of the pay
 * screen: the number, its type (1 normal, 2 premium, 3 toll free) and the plan's subscription
 * product. They are put into the subscription command's fields when the buy info is made.
 */
public class PrivatePhonePurchaseCmd extends CreateSubBuyCmd {
    public String phoneNumber;
    public int phoneType;
    public String subscriptionProductId;

    @Override
    public String makeBuyInfo() {
        privateNumber = phoneNumber;
        privateNumType = phoneType;
        paymentMethodPlanId = subscriptionProductId;
        return super.makeBuyInfo();
    }
}
