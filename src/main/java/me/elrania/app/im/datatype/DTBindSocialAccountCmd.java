package me.elrania.app.im.datatype;

import me.syvovik.app.im.datatype.DTRestCallBase;

public class DTBindSocialAccountCmd extends DTRestCallBase {
    public long mySocialID;
    public int socialType;
}
