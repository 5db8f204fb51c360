package me.elrania.app.im.datatype;

import me.syvovik.app.im.datatype.DTRestCallBase;

public class BillingKeyInfoCmd extends DTRestCallBase {
    public String deviceId;

    @Override
    public String toString() {
        return super.toString() + " deviceId=" + deviceId;
    }
}
