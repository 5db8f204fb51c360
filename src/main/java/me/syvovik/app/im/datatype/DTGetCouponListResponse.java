package me.syvovik.app.im.datatype;

import java.util.ArrayList;

/**
 * The coupons the user holds.
 */
public class DTGetCouponListResponse extends DTRestCallBase {

    public ArrayList<DTCouponType> coupons;

    @Override
    public String toString() {
        return "DTGetCouponListResponse{" + "coupons=" + coupons + "}" + " " + super.toString();
    }
}
