package me.elrania.app.im.datatype;

import me.syvovik.app.im.datatype.DTRestCallBase;

public class DTReactivateGoogleVoiceNumberCmd extends DTRestCallBase {
    public String phoneNumber;
}
