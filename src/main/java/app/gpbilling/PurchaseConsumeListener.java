package app.gpbilling;

/**
 * Result of GPBillingClient.consumePurchase and acknowledgePurchase.
 */
public interface PurchaseConsumeListener {
    void onConsumeSuccess(String purchaseToken);

    void onConsumeFail(int errorCode, String debugMessage);
}
