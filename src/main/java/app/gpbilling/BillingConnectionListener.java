package app.gpbilling;

/**
 * Result of GPBillingClient's connection to the store. success is true only for response code 0.
 */
public interface BillingConnectionListener {
    void onSetupFinished(boolean success, int responseCode, String debugMessage);

    void onServiceDisconnected();
}
