package me.elrania.app.im.datatype;

import me.syvovik.app.im.datatype.DTRestCallBase;

public class DTGetCouponListCmd extends DTRestCallBase {
    public boolean flag;
}
