package me.syvovik.app.im.datatype;

import java.io.Serializable;

/**
 * A device of the user's account: its id, name and when it was activated.
 */
public class DTDeviceElement implements Serializable {

    private static final long serialVersionUID = 1L;

    public String deviceId;
    public String deviceName;
    public long activatedTime;

    @Override
    public String toString() {
        return "DTDeviceElement{" + "deviceId=" + deviceId + ", deviceName=" + deviceName
                + ", activatedTime=" + activatedTime + "}";
    }
}
