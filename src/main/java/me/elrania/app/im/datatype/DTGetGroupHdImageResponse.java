package me.elrania.app.im.datatype;

import me.syvovik.app.im.datatype.DTRestCallBase;

public class DTGetGroupHdImageResponse extends DTRestCallBase {
    public long groupId;
    public int hdVer;
    public String smallImage;
    public String bigImage;
}
