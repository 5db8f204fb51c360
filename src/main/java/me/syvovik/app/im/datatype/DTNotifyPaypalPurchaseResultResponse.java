package me.syvovik.app.im.datatype;

/**
 * The answer to a PayPal purchase: the payment, the credits bought and the coupon used (-1 for
 * none).
 */
public class DTNotifyPaypalPurchaseResultResponse extends DTRestCallBase {

    public String paymentId;
    public float amount;
    public int couponId;

    @Override
    public String toString() {
        return "DTNotifyPaypalPurchaseResultResponse{" + "paymentId=" + paymentId + ", amount=" + amount
                + ", couponId=" + couponId + "}" + " " + super.toString();
    }
}
