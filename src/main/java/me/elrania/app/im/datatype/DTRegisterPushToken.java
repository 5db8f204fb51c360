package me.elrania.app.im.datatype;

import me.syvovik.app.im.datatype.DTRestCallBase;

public class DTRegisterPushToken extends DTRestCallBase {
    public int pushServerProviderType;
    public String pushToken;
}
