package me.syvovik.app.im.datatype;

import java.io.Serializable;

/**
 * A device already activated on the account.
 */
public class DTActivatedDevice implements Serializable {

    private static final long serialVersionUID = 1L;

    public String deviceId;
    public String deviceName;

    @Override
    public String toString() {
        return "DTActivatedDevice{" + "deviceId=" + deviceId + ", deviceName=" + deviceName + "}";
    }
}
