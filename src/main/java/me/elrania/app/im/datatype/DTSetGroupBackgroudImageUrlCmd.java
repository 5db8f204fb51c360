package me.elrania.app.im.datatype;

import me.syvovik.app.im.datatype.DTRestCallBase;

public class DTSetGroupBackgroudImageUrlCmd extends DTRestCallBase {
    public long groupId;
    public String backgroundImageUrl;
}
