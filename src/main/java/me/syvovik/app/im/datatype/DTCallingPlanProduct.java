package me.syvovik.app.im.datatype;

import me.elrania.app.im.datatype.DTProduct;
import org.json.JSONObject;

/**
 * A calling plan: the product that sells it and, once bought, the id of the plan.
 */
public class DTCallingPlanProduct extends DTProduct {

    private static final long serialVersionUID = 1L;

    public int id;
    public float price;
    public String currency;
    public long amount;

    /** Reads the product as the product list sends it. */
    public void buildProductFromJson(JSONObject json) {
        setProductId(json.optString("id"));
        setName(json.optString("name"));
        setBundleId(json.optString("bid"));
        setType(json.optInt("type"));
        price = (float) json.optDouble("price");
        currency = json.optString("currency");
        amount = json.optLong("amount");
    }

    /** Reads a bought plan: its plan id and the product it was bought as. */
    public void buildBoughtFromJson(JSONObject json) {
        id = json.optInt("id", json.optInt("callPlanId"));
        JSONObject product = json.optJSONObject("product");
        if (product != null) {
            buildProductFromJson(product);
        }
    }

    @Override
    public String toString() {
        return "DTCallingPlanProduct{" + "id=" + id + ", price=" + price + ", currency=" + currency
                + ", amount=" + amount + "}" + " " + super.toString();
    }
}
