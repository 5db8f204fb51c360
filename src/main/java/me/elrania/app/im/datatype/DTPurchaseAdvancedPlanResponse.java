package me.elrania.app.im.datatype;

import java.util.ArrayList;

import me.syvovik.app.im.datatype.DTCallingPlanProduct;

import me.syvovik.app.im.datatype.DTRestCallBase;

public class DTPurchaseAdvancedPlanResponse extends DTRestCallBase {
    public float balance;
    /** every plan the user holds after the purchase */
    public ArrayList<DTCallingPlanProduct> callingPlans;
    public int purchasedPlanId;
    public DTCallingPlanProduct purchasedProduct;

    public String toString() {
        return super.toString() + " balance=" + balance + " purchasedPlanId=" + purchasedPlanId
                + " callingPlans=" + (callingPlans == null ? 0 : callingPlans.size());
    }
}
