package me.elrania.app.im.datatype;

import me.syvovik.app.im.datatype.DTRestCallBase;

public class DTUnregisterSecondPhoneNumberCmd extends DTRestCallBase {
    public String wholePhoneNumber;
}
