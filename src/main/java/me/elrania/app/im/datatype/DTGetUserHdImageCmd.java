package me.elrania.app.im.datatype;

import me.syvovik.app.im.datatype.DTRestCallBase;

public class DTGetUserHdImageCmd extends DTRestCallBase {
    public String targetUserId;
}
