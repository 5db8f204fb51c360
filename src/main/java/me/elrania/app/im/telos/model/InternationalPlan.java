/*
 * Models an international calling plan on top of PhoneNumberPlan, adding a product type, a country
 * name and its own ISO country code field. Static factories build it from a product-list JSON
 * object, from a purchased-plan JSON object or from a database cursor row. The purchased path runs
 * the product-list parse first and then overwrites the price, quota, currency and country fields.
 * isValid decides whether the plan is usable from the remaining outgoing minutes and an end time
 * read as seconds.
 */
package me.elrania.app.im.telos.model;

import android.database.Cursor;

import org.json.JSONObject;

public class InternationalPlan extends PhoneNumberPlan {

    /**
     * 产品内容
     */
    public int productType;

    /**
     * Hides PhoneNumberPlan.isoCountryCode. The overridden getter and setter use this copy, while
     * a direct field read through a PhoneNumberPlan-typed reference sees the inherited field,
     * which these factories leave unset.
     */
    public String isoCountryCode;
    /**
     * Filled only by fromJsonObject; fromCursor reads no column for it, so plans loaded from the
     * database keep it null.
     */
    public String countryName;


    public InternationalPlan() {
        super();
    }

    /**
     * 从购买过的Json中构造
     */
    public static InternationalPlan fromBuyedJsonObject(JSONObject jsonObject) {
        // A null input ends here with null. Otherwise the product-list fields are set first and
        // the lines below overwrite some of them.
        InternationalPlan internationalPlan = InternationalPlan.fromJsonObject(jsonObject);
        if (internationalPlan == null)
            return null;

        // Each overwrite is unconditional: a missing key yields the org.json default, 0 from
        // optInt or NaN from optDouble, replacing what the product-list parse stored.
        internationalPlan.setProductType(jsonObject.optInt("type"));
        internationalPlan.setPrice(jsonObject.optDouble("planPrice"));
        internationalPlan.setIsoCountryCode(jsonObject.optString("isoCountryCode"));
        internationalPlan.setTotalMinutes(jsonObject.optInt("maxTotalMinutes"));
        internationalPlan.setTotalTexts(jsonObject.optInt("maxTotalTexts"));
        internationalPlan.setCurrency(jsonObject.optString("currency"));

        return internationalPlan;
    }

    /**
     * 从数据库中构造
     */
    public static InternationalPlan fromCursor(Cursor cursor) {
        // The cursor must already be on a row and hold every named column, since getColumnIndex
        // returns -1 for an unknown name. Type, planDesc, countryName and the price-type and
        // period fields have no column here and keep their defaults.
        InternationalPlan internationalPlan = new InternationalPlan();
        internationalPlan.setPlanId(cursor.getInt(cursor.getColumnIndex("plan_id")));
        internationalPlan.setProductId(cursor.getString(cursor.getColumnIndex("product_id")));
        // plan_type goes to productType here, whereas PhoneNumberPlan.fromDBCursor puts that
        // column into type. Likewise, the country column read here is iso_countrycode, while that
        // method reads iso_country_code.
        internationalPlan.setProductType(cursor.getInt(cursor.getColumnIndex("plan_type")));
        internationalPlan.setPlanName(cursor.getString(cursor.getColumnIndex("plan_name")));
        internationalPlan.setIsoCountryCode(cursor.getString(cursor.getColumnIndex("iso_countrycode")));
        internationalPlan.setTotalMinutes(cursor.getInt(cursor.getColumnIndex("total_minutes")));
        internationalPlan.setUsedMinutesIn(cursor.getInt(cursor.getColumnIndex("used_minutes_in")));
        internationalPlan.setUsedMinutesOut(cursor.getInt(cursor.getColumnIndex("used_minutes_out")));
        internationalPlan.setTotalTexts(cursor.getInt(cursor.getColumnIndex("total_texts")));
        internationalPlan.setUsedTextsIn(cursor.getInt(cursor.getColumnIndex("used_texts_in")));
        internationalPlan.setUsedTextsOut(cursor.getInt(cursor.getColumnIndex("used_texts_out")));
        internationalPlan.setPrice(cursor.getDouble(cursor.getColumnIndex("price")));
        internationalPlan.setCurrency(cursor.getString(cursor.getColumnIndex("currency")));
        internationalPlan.setStartTime(cursor.getLong(cursor.getColumnIndex("start_time")));
        internationalPlan.setEndTime(cursor.getLong(cursor.getColumnIndex("end_time")));
        internationalPlan.setStatus(cursor.getInt(cursor.getColumnIndex("status")));
        internationalPlan.setSubscriptionReceipt(cursor.getString(cursor.getColumnIndex("subscription_receipt")));

        return internationalPlan;
    }

    /**
     * 从产品列表中构造
     */
    public static InternationalPlan fromJsonObject(JSONObject jsonObject) {
        if (jsonObject == null)
            return null;

        InternationalPlan internationalPlan = new InternationalPlan();
        internationalPlan.setPlanId(jsonObject.optInt("id"));
        internationalPlan.setProductId(jsonObject.optString("productId"));
        internationalPlan.setPayProductId(jsonObject.optString("payProdcutId"));
        internationalPlan.setType(jsonObject.optInt("sub_type"));
        internationalPlan.setProductType(jsonObject.optInt("product_type"));
        internationalPlan.setIsoCountryCode(jsonObject.optString("isoCC"));
        internationalPlan.setCountryName(jsonObject.optString("countryName"));
        internationalPlan.setPlanName(jsonObject.optString("name"));
        internationalPlan.setPlanDesc(jsonObject.optString("desc"));
        internationalPlan.setTotalMinutes(jsonObject.optInt("total_minutes"));
        internationalPlan.setUsedMinutesIn(jsonObject.optInt("usedMinutesIn"));
        internationalPlan.setUsedMinutesOut(jsonObject.optInt("usedMinutesOut"));
        internationalPlan.setPrice(jsonObject.optDouble("price"));
        internationalPlan.setPriceType(jsonObject.optInt("price_type"));
        internationalPlan.setPeriod(jsonObject.optInt("period"));
        internationalPlan.setPeriodType(jsonObject.optInt("period_type"));

        internationalPlan.setStartTime(jsonObject.optLong("startTime"));
        internationalPlan.setEndTime(jsonObject.optLong("endTime"));
        // Unlike PhoneNumberPlan.fromJsonObject, there is no USD fallback for currency. Total
        // texts, phone number, buffer expiry, usedHint and payment types are not read here.
        internationalPlan.setCurrency(jsonObject.optString("currency"));

        return internationalPlan;
    }

    public String getCountryName() {
        return countryName;
    }

    @Override
    public String getIsoCountryCode() {
        return this.isoCountryCode;
    }

    public int getProductType() {
        return productType;
    }

    public boolean isValid() {
        // Only outgoing minutes count against the total: with totalMinutes 100, usedMinutesOut 99
        // passes and 100 fails, whatever usedMinutesIn is.
        boolean leftMinutesValid = (getTotalMinutes() > getUsedMinutesOut());
        // endTime is in seconds
        boolean timeValid = !(getEndTime() * 1000 < System.currentTimeMillis());
        // Both checks must hold. An endTime of 0, as left when no end time was loaded, is already
        // past, so such a plan is not valid.
        return leftMinutesValid && timeValid;
    }

    public void setCountryName(String countryName) {
        this.countryName = countryName;
    }

    @Override
    public void setIsoCountryCode(String isoCountryCode) {
        this.isoCountryCode = isoCountryCode;
    }

    public void setProductType(int productType) {
        this.productType = productType;
    }

    @Override
    public String toString() {
        return "Inter Plan:: id="+ getPlanId() +", name="+ getPlanName() +", productType="+ productType
                +", isoCC="+ getIsoCountryCode() + ", startTime="+ getStartTime() +", endTime="+ getEndTime();
    }
}
