package me.elrania.app.im.datatype;

import me.syvovik.app.im.datatype.DTRestCallBase;

public class DTUnregisterEmailCmd extends DTRestCallBase {
    public String emailAddress;
}
