package me.elrania.app.im.datatype;

import me.syvovik.app.im.datatype.DTUserItem;

import me.syvovik.app.im.datatype.DTRestCallBase;

public class DTSetupBuddyPairCmd extends DTRestCallBase {
    /** the name the friend sees */
    public String selfName;
    public DTUserItem usersToSetup;
}
