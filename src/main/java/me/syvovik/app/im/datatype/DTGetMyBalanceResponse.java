package me.syvovik.app.im.datatype;

import java.util.ArrayList;

/**
 * The user's balance and the calling plans bought.
 */
public class DTGetMyBalanceResponse extends DTRestCallBase {

    public DTMyBalanceInfo balanceInfo;
    public ArrayList<DTCallingPlanProduct> plans;

    @Override
    public String toString() {
        return "DTGetMyBalanceResponse{" + "balanceInfo=" + balanceInfo + ", plans=" + plans
                + "}" + " " + super.toString();
    }
}
