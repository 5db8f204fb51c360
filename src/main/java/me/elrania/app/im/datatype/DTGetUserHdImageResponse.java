package me.elrania.app.im.datatype;

import me.syvovik.app.im.datatype.DTRestCallBase;

public class DTGetUserHdImageResponse extends DTRestCallBase {
    public long userId;
    public int hdVer;
    public String smallImage;
    public String bigImage;

    public String toString() {
        return super.toString() + " userId=" + userId + " hdVer=" + hdVer;
    }
}
