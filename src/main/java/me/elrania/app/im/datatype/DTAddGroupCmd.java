package me.elrania.app.im.datatype;

import java.util.ArrayList;

import me.syvovik.app.im.datatype.DTGroupContact;
import me.syvovik.app.im.datatype.DTRestCallBase;

public class DTAddGroupCmd extends DTRestCallBase {
    public String groupName;
    public String publicKey;
    public int groupType;
    public ArrayList<DTGroupContact> subUsers;
    public boolean bAddtoFriendList;

    public String toString() {
        return super.toString() + " groupName=" + groupName + " groupType=" + groupType
                + " subUsers=" + (subUsers == null ? 0 : subUsers.size()) + " bAddtoFriendList=" + bAddtoFriendList;
    }
}
