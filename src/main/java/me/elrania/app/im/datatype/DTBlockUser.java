package me.elrania.app.im.datatype;

/**
 * A user on the block list.
 */
public class DTBlockUser {
    public long userID;
    public long elraniaID;
    public String displayName;

    public DTBlockUser() {
    }

    public DTBlockUser(long userID, long elraniaID, String displayName) {
        this.userID = userID;
        this.elraniaID = elraniaID;
        this.displayName = displayName;
    }

    @Override
    public String toString() {
        return "userID=" + userID + " elraniaID=" + elraniaID + " displayName=" + displayName;
    }
}
