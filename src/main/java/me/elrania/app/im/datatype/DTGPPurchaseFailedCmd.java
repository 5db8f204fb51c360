package me.elrania.app.im.datatype;

import me.syvovik.app.im.datatype.DTRestCallBase;

public class DTGPPurchaseFailedCmd extends DTRestCallBase {
    public String developerPayload;
    public int responseCode;
}
