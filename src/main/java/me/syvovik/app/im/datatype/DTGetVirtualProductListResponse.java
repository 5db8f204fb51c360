package me.syvovik.app.im.datatype;

import java.util.ArrayList;
import me.elrania.app.im.datatype.DTVirtualProduct;

/**
 * The credit products the user can buy, the store products and the payment types.
 */
public class DTGetVirtualProductListResponse extends DTRestCallBase {

    public String braintreeInfo;
    public ArrayList<Integer> paymentTypes;
    public ArrayList<DTVirtualProduct> selfProductList;
    public ArrayList<DTGPInAppProduct> gpInAppProductList;

    @Override
    public String toString() {
        return "DTGetVirtualProductListResponse{" + "braintreeInfo=" + braintreeInfo
                + ", paymentTypes=" + paymentTypes + ", selfProductList=" + selfProductList
                + ", gpInAppProductList=" + gpInAppProductList + "}" + " " + super.toString();
    }
}
