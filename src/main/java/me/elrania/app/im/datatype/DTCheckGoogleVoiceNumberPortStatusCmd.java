package me.elrania.app.im.datatype;

import me.syvovik.app.im.datatype.DTRestCallBase;

public class DTCheckGoogleVoiceNumberPortStatusCmd extends DTRestCallBase {
    public String phoneNumber;
}
