package me.elrania.app.im.datatype;

import me.syvovik.app.im.datatype.DTRestCallBase;

public class DTGPPurchaseFailedResponse extends DTRestCallBase {
    public String developerPayload;
}
