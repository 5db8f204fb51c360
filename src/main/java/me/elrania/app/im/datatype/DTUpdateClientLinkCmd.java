package me.elrania.app.im.datatype;

import me.syvovik.app.im.datatype.DTRestCallBase;

public class DTUpdateClientLinkCmd extends DTRestCallBase {
    /** the client's external IP address */
    public String xip;
}
