package me.elrania.app.im.datatype;

import me.syvovik.app.im.log.TZLog;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * One price of the private number price list. priceType says what it prices; for type 1 it
 * applies to a number kept from start to end days. toJson and the String constructor use the same
 * keys, so a cached list reads back as written.
 */
public class NumberPrice {
    public static final String TAG = "NumberPrice";

    public int priceType;
    public int start;
    public int end;
    public int price;
    public int extraChargeMonthsCount;
    public int extraChargeMonthsPrice;

    public NumberPrice() {
    }

    /**
     * Reads the text toJson wrote; text that is not JSON leaves every field 0.
     */
    public NumberPrice(String json) {
        try {
            JSONObject obj = new JSONObject(json);
            priceType = obj.optInt("priceType");
            start = obj.optInt("start");
            end = obj.optInt("end");
            price = obj.optInt("price");
            extraChargeMonthsCount = obj.optInt("extraChargeMonthsCount");
            extraChargeMonthsPrice = obj.optInt("extraChargeMonthsPrice");
        } catch (JSONException e) {
            TZLog.e(TAG, "NumberPrice parse failed " + e);
        }
    }

    public String toJson() {
        JSONObject obj = new JSONObject();
        try {
            obj.put("priceType", priceType);
            obj.put("start", start);
            obj.put("end", end);
            obj.put("price", price);
            obj.put("extraChargeMonthsCount", extraChargeMonthsCount);
            obj.put("extraChargeMonthsPrice", extraChargeMonthsPrice);
        } catch (JSONException e) {
            TZLog.e(TAG, "NumberPrice toJson failed " + e);
        }
        return obj.toString();
    }

    public int getExtraChargeMonthsCount() {
        return extraChargeMonthsCount;
    }

    @Override
    public String toString() {
        return toJson();
    }
}
