package me.elrania.app.im.datatype;

import me.syvovik.app.im.datatype.DTRestCallBase;

public class DTGetDeviceConfigCmd extends DTRestCallBase {
    public int registerCountryCode;
    public int locateCountryCode;
    public String appVersion;
    public String module;
    public String elraniaId;
    /** hash of the config held now, so the server can answer "unchanged" */
    public String hash;

    public String toString() {
        return super.toString() + " registerCountryCode=" + registerCountryCode + " locateCountryCode=" + locateCountryCode
                + " appVersion=" + appVersion + " module=" + module + " hash=" + hash;
    }
}
