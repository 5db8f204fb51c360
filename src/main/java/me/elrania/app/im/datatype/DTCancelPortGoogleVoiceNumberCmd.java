package me.elrania.app.im.datatype;

import me.syvovik.app.im.datatype.DTRestCallBase;

public class DTCancelPortGoogleVoiceNumberCmd extends DTRestCallBase {
    public String phoneNumber;
}
