package me.elrania.app.im.datatype;

import me.syvovik.app.im.datatype.DTRestCallBase;

public class DTGiftSendCmd extends DTRestCallBase {
    public int eGiftType;
    public long userIdReceiver;
    public int quantity;
}
