package me.syvovik.app.im.datatype;

/**
 * The answer to a purchase paid through Braintree: the new balance, the purchase and the coupon
 * used; for a card declined at the client side, only that flag.
 */
public class DTBrainTreePurchaseResponse extends DTRestCallBase {

    public float balance;
    public float creditExchangeRatio;
    public Purchase purchase;
    public Coupon coupon;
    public long pendingTime;
    public int topupType;
    public boolean declineCardAtClientSide;

    /**
     * What was bought, how many and when.
     */
    public static class Purchase {

        public String transactionId;
        public int quantity;
        public long purchaseTimeMs;
        public Product product;

        @Override
        public String toString() {
            return "Purchase{" + "transactionId=" + transactionId + ", quantity=" + quantity
                    + ", purchaseTimeMs=" + purchaseTimeMs + ", product=" + product + "}";
        }
    }

    /**
     * The product bought.
     */
    public static class Product {

        public String id;
        public String name;
        public int type;
        public int amount;
        public float price;
        public String currency;

        @Override
        public String toString() {
            return "Product{" + "id=" + id + ", name=" + name + ", type=" + type + ", amount=" + amount
                    + ", price=" + price + ", currency=" + currency + "}";
        }
    }

    /**
     * The coupon used with the purchase.
     */
    public static class Coupon {

        public int id;
        public int type;
        public int bonus;
        public int resultStatus;

        @Override
        public String toString() {
            return "Coupon{" + "id=" + id + ", type=" + type + ", bonus=" + bonus
                    + ", resultStatus=" + resultStatus + "}";
        }
    }

    @Override
    public String toString() {
        return "DTBrainTreePurchaseResponse{" + "balance=" + balance
                + ", creditExchangeRatio=" + creditExchangeRatio + ", purchase=" + purchase
                + ", coupon=" + coupon + ", pendingTime=" + pendingTime + ", topupType=" + topupType
                + ", declineCardAtClientSide=" + declineCardAtClientSide + "}" + " " + super.toString();
    }
}
