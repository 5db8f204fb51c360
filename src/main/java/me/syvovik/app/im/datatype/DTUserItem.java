package me.syvovik.app.im.datatype;

import java.io.Serializable;

/**
 * A user to pair with as a buddy: user id, Elrania id and name.
 */
public class DTUserItem implements Serializable {

    private static final long serialVersionUID = 1L;

    public long userId;
    public long elraniaID;
    public String displayName;

    public DTUserItem(long userId, long elraniaID, String displayName) {
        this.userId = userId;
        this.elraniaID = elraniaID;
        this.displayName = displayName;
    }

    @Override
    public String toString() {
        return "DTUserItem{" + "userId=" + userId + ", elraniaID=" + elraniaID
                + ", displayName=" + displayName + "}";
    }
}
