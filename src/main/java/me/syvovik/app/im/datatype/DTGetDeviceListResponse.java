package me.syvovik.app.im.datatype;

import java.util.ArrayList;

/**
 * The devices activated on the account.
 */
public class DTGetDeviceListResponse extends DTRestCallBase {

    public ArrayList<DTDeviceElement> aDevicesAlreadyActived;

    @Override
    public String toString() {
        return "DTGetDeviceListResponse{" + "aDevicesAlreadyActived=" + aDevicesAlreadyActived
                + "}" + " " + super.toString();
    }
}
