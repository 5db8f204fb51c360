/*
 * Turns one database row into a coupon record and formats it for logging.
 */
package me.elrania.app.im.telos.model;

import android.database.Cursor;

public class Coupon {
    public int callPlanId;
    public String couponId;
    public int countryCode;
    public String isoCountryCode;
    public int phoneType;

    /**
     * Reads the cursor's current row by column name. The cursor must already sit on a row and
     * include id, plan_id, country_code, iso_country_code and phone_type, since getColumnIndex
     * returns -1 for an absent column.
     */
    public static Coupon fromCursor(Cursor cursorUserCredits) {
        Coupon coupon = new Coupon();
        coupon.couponId = cursorUserCredits.getString(cursorUserCredits.getColumnIndex("id"));
        coupon.callPlanId = cursorUserCredits.getInt(cursorUserCredits.getColumnIndex("plan_id"));
        coupon.countryCode = cursorUserCredits.getInt(cursorUserCredits.getColumnIndex("country_code"));
        coupon.isoCountryCode = cursorUserCredits.getString(cursorUserCredits.getColumnIndex("iso_country_code"));
        coupon.phoneType = cursorUserCredits.getInt(cursorUserCredits.getColumnIndex("phone_type"));
        return coupon;
    }

    @Override
    public String toString() {
        // callPlanId is printed under the label planId.
        return "Coupon:: couponId=" + couponId
                + ", planId=" + callPlanId
                + ", countryCode=" + countryCode
                + ", isoCountryCode=" + isoCountryCode
                + ", phoneType=" + phoneType;
    }
}
