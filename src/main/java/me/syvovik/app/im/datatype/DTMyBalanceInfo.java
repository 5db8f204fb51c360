package me.syvovik.app.im.datatype;

import java.io.Serializable;
import org.json.JSONObject;

/**
 * The user's balance, as the balance query returns it.
 */
public class DTMyBalanceInfo implements Serializable {

    private static final long serialVersionUID = 1L;

    public float balance;
    /** The part of the balance that may be given to friends (credits bought). */
    public float giftBalance;
    /** The part of the balance earned from ads. */
    public float adEarnBalance;
    /** Balance units one credit is worth; 0 when the answer carries none. */
    public float creditExchangeRatio;

    public void fromJson(JSONObject json) {
        balance = (float) json.optDouble("balance", 0);
        giftBalance = (float) json.optDouble("giftBalance", 0);
        adEarnBalance = (float) json.optDouble("adEarnBalance", 0);
        creditExchangeRatio = (float) json.optDouble("creditExchangeRatio", 0);
    }

    @Override
    public String toString() {
        return "DTMyBalanceInfo{" + "balance=" + balance + ", giftBalance=" + giftBalance
                + ", adEarnBalance=" + adEarnBalance + ", creditExchangeRatio=" + creditExchangeRatio + "}";
    }
}
