package me.syvovik.app.im.datatype;

import java.util.ArrayList;
import me.elrania.app.im.datatype.GaldeRiaItemOfMine;

/**
 * The private numbers of the user, the Google Voice numbers, and the coupon number offered with
 * its expiry.
 */
public class DTGetPrivateNumberListResponse extends DTRestCallBase {

    public ArrayList<GaldeRiaItemOfMine> a_phone_list;
    public ArrayList<GaldeRiaItemOfMine> gvPhoneList;
    public String coupon;
    public double couponExpireTime;

    @Override
    public String toString() {
        return "DTGetPrivateNumberListResponse{" + "a_phone_list=" + a_phone_list
                + ", gvPhoneList=" + gvPhoneList + ", coupon=" + coupon
                + ", couponExpireTime=" + couponExpireTime + "}" + " " + super.toString();
    }
}
