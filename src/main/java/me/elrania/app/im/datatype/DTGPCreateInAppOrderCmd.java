package me.elrania.app.im.datatype;

import me.syvovik.app.im.datatype.DTRestCallBase;

public class DTGPCreateInAppOrderCmd extends DTRestCallBase {
    public String productId;
    public String priceInfo;
    public String couponId;
    public String action;
}
