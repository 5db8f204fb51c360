package me.elrania.app.im.datatype;

import me.syvovik.app.im.datatype.DTRestCallBase;

public class DTUnbindFacebookAccountCmd extends DTRestCallBase {
    public long facebookId;
}
