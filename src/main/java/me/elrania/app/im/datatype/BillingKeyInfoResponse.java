package me.elrania.app.im.datatype;

import me.syvovik.app.im.datatype.DTRestCallBase;

public class BillingKeyInfoResponse extends DTRestCallBase {
    public String paypalInfo;
    public String braintreeInfo;

    @Override
    public String toString() {
        return super.toString() + " paypalInfo=" + paypalInfo + " braintreeInfo=" + braintreeInfo;
    }
}
