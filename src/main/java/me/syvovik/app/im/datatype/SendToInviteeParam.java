package me.syvovik.app.im.datatype;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * What an invitation is sent with: the kind of invitation, the invite key, the invitees (or just
 * how many) and whether a bonus is asked for.
 */
public class SendToInviteeParam implements Serializable {

    private static final long serialVersionUID = 1L;

    public int inviteType;
    public String inviteKey;
    public ArrayList<String> inviteeList;
    public int inviteCount;
    public boolean needBonus;

    @Override
    public String toString() {
        return "SendToInviteeParam{" + "inviteType=" + inviteType + ", inviteKey=" + inviteKey
                + ", inviteeList=" + inviteeList + ", inviteCount=" + inviteCount + ", needBonus=" + needBonus
                + "}";
    }
}
