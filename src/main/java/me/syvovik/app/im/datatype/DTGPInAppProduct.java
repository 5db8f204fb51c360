package me.syvovik.app.im.datatype;

import me.elrania.app.im.datatype.DTProduct;

/**
 * A credit product sold through the Google Play store, and its id in the store.
 */
public class DTGPInAppProduct extends DTProduct {

    private static final long serialVersionUID = 1L;

    public String gpProductId;
    public long amount;

    @Override
    public String toString() {
        return "DTGPInAppProduct{" + "gpProductId=" + gpProductId + ", amount=" + amount
                + "}" + " " + super.toString();
    }
}
