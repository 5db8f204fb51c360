package me.syvovik.app.im.util;

/**
 * The mobile network the device is on: mobile country code, mobile network code and the
 * carrier's name.
 */
public class CarrierInfoEntity {
    public int mcc;
    public int mnc;
    public String carrierName;

    @Override
    public String toString() {
        return "CarrierInfoEntity{mcc=" + mcc + ", mnc=" + mnc + ", carrierName=" + carrierName + "}";
    }
}
