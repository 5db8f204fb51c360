package me.syvovik.app.im.datatype;

import java.io.Serializable;

/**
 * A user added to or listed in a group: user id, Elrania id, the local contact and the name shown.
 */
public class DTGroupContact implements Serializable {

    private static final long serialVersionUID = 1L;

    public long userID;
    public long elraniaID;
    public long contactId;
    public String displayName;

    @Override
    public String toString() {
        return "DTGroupContact{" + "userID=" + userID + ", elraniaID=" + elraniaID
                + ", contactId=" + contactId + ", displayName=" + displayName + "}";
    }
}
