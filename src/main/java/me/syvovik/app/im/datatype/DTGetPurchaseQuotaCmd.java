package me.syvovik.app.im.datatype;

import java.util.ArrayList;

/**
 * Asks how much the user may still buy with the payment types given.
 */
public class DTGetPurchaseQuotaCmd extends DTRestCallBase {

    public ArrayList<Integer> types = new ArrayList<Integer>();

    @Override
    public String toString() {
        return "DTGetPurchaseQuotaCmd{" + "types=" + types + "}" + " " + super.toString();
    }
}
