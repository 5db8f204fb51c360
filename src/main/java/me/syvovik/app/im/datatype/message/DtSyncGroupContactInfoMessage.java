package me.syvovik.app.im.datatype.message;

/**
 * Syncs the members of a group contact to the user's other devices; the group is in JSON.
 */
public class DtSyncGroupContactInfoMessage extends DTMessage {

    private static final long serialVersionUID = 1L;

    private String groupInfoJsonRep;

    public String getGroupInfoJsonRep() {
        return groupInfoJsonRep;
    }

    public void setGroupInfoJsonRep(String groupInfoJsonRep) {
        this.groupInfoJsonRep = groupInfoJsonRep;
    }

    @Override
    public String toString() {
        return "DtSyncGroupContactInfoMessage{" + "groupInfoJsonRep=" + groupInfoJsonRep
                + "}" + " " + super.toString();
    }
}
