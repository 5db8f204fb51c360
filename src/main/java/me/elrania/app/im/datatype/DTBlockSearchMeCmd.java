package me.elrania.app.im.datatype;

import me.syvovik.app.im.datatype.DTRestCallBase;

/**
 * Turns on or off whether other users may find this user by search.
 */
public class DTBlockSearchMeCmd extends DTRestCallBase {
    public boolean blocked;
}
