package me.elrania.app.im.datatype;

import me.syvovik.app.im.datatype.DTRestCallBase;

public class DTRequestFriendListCmd extends DTRestCallBase {
    public boolean needPresence;
}
