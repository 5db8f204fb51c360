package me.syvovik.app.im.datatype;

import java.util.ArrayList;

/**
 * How much the user may still buy, for each payment type asked about.
 */
public class DTGetPurchaseQuotaResponse extends DTRestCallBase {

    public ArrayList<QuotaInfo> quotas;

    @Override
    public String toString() {
        return "DTGetPurchaseQuotaResponse{" + "quotas=" + quotas + "}" + " " + super.toString();
    }
}
