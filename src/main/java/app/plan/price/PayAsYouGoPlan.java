/*
 * Parses one JSON price entry into a plan and turns its numeric category codes into a localized
 * label. fromJson is the only place shown that fills the fields. getAmount rounds the stored
 * amount for display. getDisplayName maps category and subCategory to a string resource and falls
 * back to the raw name from the JSON.
 */
package app.plan.price;

import android.content.Context;

import app.resources.StringIds;

import org.json.JSONObject;

public class PayAsYouGoPlan {
    public String name;
    public int category;
    public int subCategory;
    public double amount;

    public static PayAsYouGoPlan fromJson(JSONObject json, int category) {
        // A null object yields a null plan, so callers must check the result before using it.
        if (null == json) {
            return null;
        }

        PayAsYouGoPlan plan = new PayAsYouGoPlan();
        plan.setCategory(category);
        // optInt gives 0 when "type_id" is absent, which selects the first call label in
        // getDisplayName when the category is 1.
        plan.setSubCategory(json.optInt("type_id"));
        plan.setName(json.optString("type_name"));
        // The stored amount is fifty times the JSON price, for example price 0.02 gives 1.0. A
        // missing "price" makes optDouble return NaN, and getAmount then rounds that to 0.0.
        plan.setAmount(json.optDouble("price") * 50);
        return plan;
    }

    public double getAmount() {
        // Rounds to two decimals by scaling: 2.3456 becomes 234.56, which rounds to 235 and gives
        // 2.35.
        return Math.round(amount * 100.0) / 100.0;
    }

    public String getDisplayName(Context context) {
        // Category 1 picks a label by subCategory, and any subCategory not listed breaks out to
        // the name fallback. Category 2 returns the SMS label whatever the subCategory is. Every
        // other category returns name.
        switch (getCategory()) {
            case 1:
                switch (subCategory) {
                    case 0:
                        return context.getString(StringIds.pay_as_you_go_call);
                    case 1:
                        return context.getString(StringIds.pay_as_you_go_call_landline);
                    case 2:
                        return context.getString(StringIds.pay_as_you_go_call_mobile);
                    case 104:
                        return context.getString(StringIds.pay_as_you_go_call_lycamobile);
                    case 105:
                        return context.getString(StringIds.pay_as_you_go_call_guernsey);
                    case 101:
                        return context.getString(StringIds.pay_as_you_go_call_alaska);
                    case 102:
                        return context.getString(StringIds.pay_as_you_go_call_north_west_territory);
                    case 103:
                        return context.getString(StringIds.pay_as_you_go_call_yukon_alberta);
                }
                break;
            case 2:
                return context.getString(StringIds.pay_as_you_go_SMS);
        }
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setCategory(int category) {
        this.category = category;
    }

    public int getCategory() {
        return category;
    }

    public void setAmount(double amount) {
        this.amount = amount;
    }

    public void setSubCategory(int subCategory) {
        this.subCategory = subCategory;
    }
}
