package me.elrania.app.im.datatype;

import java.util.ArrayList;

import me.syvovik.app.im.datatype.DTGroupContact;

import me.syvovik.app.im.datatype.DTRestCallBase;

/**
 * Adds members to (tag 0) or removes members from (tag 1) a group.
 */
public class DTUpdateGroupUsersCmd extends DTRestCallBase {
    public long groupID;
    public long groupOnwerId;
    public ArrayList<DTGroupContact> AddedChildUserIDs;
    public ArrayList<Long> DelChildUserIDs;
}
