package me.elrania.app.im.datatype;

import me.syvovik.app.im.datatype.DTRestCallBase;

public class DTUpdateGroupNameCmd extends DTRestCallBase {
    public long groupID;
    public String groupName;
}
