package me.elrania.app.im.adinterface;

/**
 * The Tapjoy provider; it has to be connected before it shows anything.
 */
public interface TapjoyAD extends InterstitialAD {

    boolean isConnected();

    void setTapjoyListener(ITapjoyListener listener);
}
