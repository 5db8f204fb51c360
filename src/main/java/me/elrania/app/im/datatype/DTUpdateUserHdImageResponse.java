package me.elrania.app.im.datatype;

import me.syvovik.app.im.datatype.DTRestCallBase;

public class DTUpdateUserHdImageResponse extends DTRestCallBase {
    public long userId;
    public int hdVer;
}
