package me.syvovik.app.im.datatype;

/**
 * The configuration of this kind of device, in JSON.
 */
public class DTGetDeviceConfigResponse extends DTRestCallBase {

    public String jsonDeviceConfig;

    @Override
    public String toString() {
        return "DTGetDeviceConfigResponse{" + "jsonDeviceConfig=" + jsonDeviceConfig
                + "}" + " " + super.toString();
    }
}
