package me.elrania.app.im.datatype;

import me.syvovik.app.im.datatype.DTRestCallBase;

public class DTConferenceCallListCmd extends DTRestCallBase {
    /** which conferences: 3 is every one the user created or attends */
    public int isOwner;
}
