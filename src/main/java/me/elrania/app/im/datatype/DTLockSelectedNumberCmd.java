package me.elrania.app.im.datatype;

import me.syvovik.app.im.datatype.DTRestCallBase;

public class DTLockSelectedNumberCmd extends DTRestCallBase {
    public int countryCode;
    public int areaCode;
    public String phoneNumber;
}
