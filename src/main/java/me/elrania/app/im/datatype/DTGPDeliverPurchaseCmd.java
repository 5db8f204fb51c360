package me.elrania.app.im.datatype;

import me.syvovik.app.im.datatype.DTRestCallBase;

public class DTGPDeliverPurchaseCmd extends DTRestCallBase {
    public String receipt;
}
