package me.elrania.app.im.braintree;

/**
 * Hears how the device data collection started by IBraintree.startCollect goes.
 */
public interface ICollectListener {
    void onCollectorStart();

    void onCollectorSuccess();

    void onCollectorError(Exception exception);
}
