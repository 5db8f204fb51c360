package me.elrania.app.im.adinterface;

/**
 * Result of connecting to the Tapjoy service.
 */
public interface ITapjoyListener {

    void onConnectSuccess();

    void onConnectFail();
}
