package me.syvovik.app.im.datatype;

import java.util.ArrayList;
import me.elrania.app.im.datatype.DTVirtualProduct;

/**
 * The products the user can buy: calling plans, the app's own products, store products, and the
 * payment types and accounts to pay with.
 */
public class DTGetElraniaProductListResponse extends DTRestCallBase {

    public String appId;
    public String braintreeInfo;
    public String paypalInfo;
    public ArrayList<Integer> paymentTypes;
    public ArrayList<DTCallingPlanProduct> callingPlanProductList;
    public ArrayList<DTVirtualProduct> selfProductList;
    public ArrayList<DTGPInAppProduct> gpInAppProductList;

    @Override
    public String toString() {
        return "DTGetElraniaProductListResponse{" + "appId=" + appId + ", braintreeInfo=" + braintreeInfo
                + ", paypalInfo=" + paypalInfo + ", paymentTypes=" + paymentTypes
                + ", callingPlanProductList=" + callingPlanProductList + ", selfProductList=" + selfProductList
                + ", gpInAppProductList=" + gpInAppProductList + "}" + " " + super.toString();
    }
}
