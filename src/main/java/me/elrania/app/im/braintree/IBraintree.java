package me.elrania.app.im.braintree;

/**
 * The card payment provider's client as the pay screens use it: it collects the device data
 * (fraud check) for the payment session and encrypts each card field before it is sent to the
 * service.
 */
public interface IBraintree {
    /**
     * Starts collecting device data for this payment session; the screen hears the outcome
     * through its ICollectListener.
     */
    void startCollect();

    /**
     * The id of the session the device data was collected for.
     */
    String getSessionId();

    /**
     * The value encrypted with the given key, ready to be sent.
     */
    String getEncryptString(String key, String raw);
}
