package shared.feature.app.im.module.purchase.cmd;

import app.purchase.request.PurchaseInternationalPlanCmd;

/**
 * Card purchase of an international calling plan (rest call 1204), in the terms of the pay
 * screen: the plan's product id, country, price and currency, put into the plan fields of the
 * purchase command when the buy info is made.
 */
public class InternationalPurchaseCmd extends PurchaseInternationalPlanCmd {
    /**
     * The service's answer when the user already has a number in the plan's country that the plan
     * conflicts with. The service's code for it is not known here, so no answer matches it and
     * the generic failure text is shown.
     */
    public static final int CONFLICT_ERROR_CODE = -1;

    public double price;

    @Override
    public String makeBuyInfo() {
        planProductId = productId;
        planIsoCountryCode = isoCountryCode;
        amount = price;
        planCurrency = currency;
        return super.makeBuyInfo();
    }
}
