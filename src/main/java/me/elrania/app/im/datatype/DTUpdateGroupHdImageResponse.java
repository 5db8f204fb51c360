package me.elrania.app.im.datatype;

import me.syvovik.app.im.datatype.DTRestCallBase;

public class DTUpdateGroupHdImageResponse extends DTRestCallBase {
    public long groupId;
    public int hdVer;
}
