/*
 * Holds one payment record as BillingDatabase writes and reads it: identifiers, purchase JSON,
 * type, product, quantity, state, signature, creation time and coupon map to payment-table
 * columns, pending is derived from reserved2, and lastProofNanoTime has no column. BillingDatabase
 * builds it with the six-argument constructor and fills the remaining fields through setters, and
 * insertBillingInfo reads it back through the getters.
 */
package app.billing2;

import androidx.annotation.Nullable;

/**
 * Fields are public, so callers can also write them directly; paymentId, paymentInfo, paymentType,
 * productId, quantity and tempJsonAction have no setters and are otherwise set only by the
 * constructors.
 */
public class BillingInfo {

    /**
     *  database column "payment_id"
     */
    public String paymentId;

    /**
     *  database column "payment_info", holds the purchase JSON
     */
    public String paymentInfo;


    /**
     *  database column "payment_type"
     */
    public int paymentType;

    /**
     *  database column "productId"
     */
    public String productId;

    /**
     *  database column "quantity"
     */
    public int quantity;

    /**
     *  database column "reserved1"
     */
    public String tempJsonAction;

    /**
     *  set when database column "reserved2" is "pending"
     */
    public boolean pending;

    /**
     * Stays 0 unless setLastProofNanoTime is called; BillingDatabase never stores or loads it.
     */
    public long lastProofNanoTime = 0;

    /**
     *  database column "reserved4"
     */
    public int responseCode;

    /**
     *  database column "reserved3", values like "consumed", "purchased", "subs_purchased"
     */
    public String purchaseState;

    /**
     *  database column "reserved5", signature of the purchase
     */
    @Nullable
    public String gpPurchaseSignature;

    /**
     *  used for checking if the record is more than 20 days old
     */
    public long orderCreateTime;

    /**
     *  database column "coupon_id"
     */
    public int couponId = -1;

    /**
     * Leaves every field at its default, so couponId is -1, numbers are 0 and strings null.
     */
    public BillingInfo() {}

    public int getCouponId() {
        return couponId;
    }

    public String getGpPurchaseSignature() {
        return gpPurchaseSignature;
    }

    public long getOrderCreateTime() {
        return orderCreateTime;
    }

    public String getPaymentId() {
        return paymentId;
    }

    public String getPaymentInfo() {
        return paymentInfo;
    }

    public int getPaymentType() {
        return paymentType;
    }

    public String getProductId() {
        return productId;
    }

    public String getPurchaseState() {
        return purchaseState;
    }

    public int getQuantity() {
        return quantity;
    }

    public String getTempJsonAction() {
        return tempJsonAction;
    }

    public void setCouponId(int couponId) {
        this.couponId = couponId;
    }

    public void setGpPurchaseSignature(String gpPurchaseSignature) {
        this.gpPurchaseSignature = gpPurchaseSignature;
    }

    public void setLastProofNanoTime(long lastProofNanoTime) {
        this.lastProofNanoTime = lastProofNanoTime;
    }

    public void setOrderCreateTime(long orderCreateTime) {
        this.orderCreateTime = orderCreateTime;
    }

    /**
     * The only setter for pending; queryAllBillingInfo calls it with true when reserved2 is
     * "pending".
     */
    public void setPending(boolean pending) {
        this.pending = pending;
    }

    public void setPurchaseState(String purchaseState) {
        this.purchaseState = purchaseState;
    }

    public void setResponseCode(int responseCode) {
        this.responseCode = responseCode;
    }

    /**
     * Prints every field, including the full purchase JSON and signature.
     */
    @Override
    public String toString() {
        return "BillingInfo{" +
                "payment_id='" + paymentId + '\'' +
                ", payment_info='" + paymentInfo + '\'' +
                ", payment_type=" + paymentType +
                ", productId='" + productId + '\'' +
                ", quantity=" + quantity +
                ", tempJsonAction='" + tempJsonAction + '\'' +
                ", pending=" + pending +
                ", lastProofNanoTime=" + lastProofNanoTime +
                ", responseCode=" + responseCode +
                ", purchaseState='" + purchaseState + '\'' +
                ", gpPurchaseSignature='" + gpPurchaseSignature + '\'' +
                ", orderCreateTime=" + orderCreateTime +
                ", coupon_id=" + couponId +
                '}';
    }

    /**
     * Used by BillingDatabase for each row it reads, with the remaining fields set afterwards.
     */
    public BillingInfo(String paymentId, String paymentInfo, int paymentType, String productId, int quantity, String tempJsonAction) {
        this.paymentId = paymentId;
        this.paymentInfo = paymentInfo;
        this.paymentType = paymentType;
        this.productId = productId;
        this.quantity = quantity;
        this.tempJsonAction = tempJsonAction;
    }

    /**
     * Same as the six-argument constructor but leaves tempJsonAction null, which insertBillingInfo
     * then stores as an empty reserved1.
     */
    public BillingInfo(String paymentId, String paymentInfo, int paymentType, String productId, int quantity) {
        this.paymentId = paymentId;
        this.paymentInfo = paymentInfo;
        this.paymentType = paymentType;
        this.productId = productId;
        this.quantity = quantity;
    }
}
