package me.elrania.app.im.datatype;

import java.io.Serializable;

import me.elrania.app.im.intetopup.InteTopupCustomer;
import me.syvovik.app.im.log.TZLog;

import org.json.JSONObject;

/**
 * One international top-up: who is topped up (customer), with what (product), how it is paid and
 * how far it got. Kept in the billing database and passed between activities in an Intent.
 */
public class InteTopupChargeModel implements Serializable {
    private static final long serialVersionUID = 1L;
    public static final String TAG = "InteTopupChargeModel";

    /** the history filter for every status; a new charge has status 0 as well */
    public static final int STATUS_ALL = 0;
    public static final int STATUS_PENDDING = 1;
    public static final int STATUS_PAYD = 2;
    public static final int STATUS_COMPLETE = 3;
    public static final int STATUS_TRANSFER_FAILED = 4;
    public static final int STATUS_REFUND_FAILED = 5;

    public static final int PAY_TYPE_CREDIT_CARD = 1;
    public static final int PAY_TYPE_CASHU = 2;

    /** the top-up is delivered as a PIN */
    public static final int TOPUP_TYPE_PIN = 1;

    public String transactionId;
    public InteTopupCustomer customer;
    public InteTopupProduct product;
    public long createTime;
    public long payTime;
    public long pendingTime;
    public int status;
    public int topupType;
    public int payType;
    public double commission;
    public String cardLast4Figure;
    /** the card chosen for this payment; not stored */
    public CreditCardInfo creditCardInfo;

    public InteTopupCustomer getCustomer() {
        return customer;
    }

    public InteTopupProduct getProduct() {
        return product;
    }

    public int getPayType() {
        return payType;
    }

    /**
     * A new charge for the same customer, product and payment as model (for "recharge again"):
     * the order, times and status start afresh.
     */
    public static InteTopupChargeModel cloneModel(InteTopupChargeModel model) {
        InteTopupChargeModel copy = new InteTopupChargeModel();
        if (model == null) {
            return copy;
        }
        copy.customer = model.customer;
        copy.product = model.product;
        copy.topupType = model.topupType;
        copy.payType = model.payType;
        copy.commission = model.commission;
        copy.cardLast4Figure = model.cardLast4Figure;
        copy.creditCardInfo = model.creditCardInfo;
        return copy;
    }

    /**
     * One transaction of the charge history reply. The product is read from its "product" object,
     * or from the transaction itself when there is none. Returns null for null input.
     */
    public static InteTopupChargeModel fromJSONObject(JSONObject json) {
        if (json == null) {
            return null;
        }
        InteTopupChargeModel model = new InteTopupChargeModel();
        try {
            model.transactionId = json.optString("transactionId");
            model.createTime = json.optLong("createTime");
            model.payTime = json.optLong("payTime");
            model.pendingTime = json.optLong("pendingTime");
            model.status = json.optInt("status");
            model.topupType = json.optInt("topupType");
            model.payType = json.optInt("payType");
            model.commission = json.optDouble("commission", 0);
            model.cardLast4Figure = json.optString("last4Figure");

            InteTopupCustomer customer = new InteTopupCustomer();
            customer.setCountryCode(json.optString("countryCode"));
            customer.setIsoCode(json.optString("isoCountryCode"));
            customer.setCarrier(json.optString("carrier"));
            customer.setTargetPhoneNumber(json.optString("targetNumber"));
            model.customer = customer;

            JSONObject productJson = json.optJSONObject("product");
            model.product = InteTopupProduct.fromJSONObject(productJson != null ? productJson : json);
        } catch (Exception e) {
            TZLog.e(TAG, "fromJSONObject exception:" + e.toString());
        }
        return model;
    }

    @Override
    public String toString() {
        return "transactionId=" + transactionId + " status=" + status + " payType=" + payType
                + " topupType=" + topupType + " payTime=" + payTime;
    }
}
