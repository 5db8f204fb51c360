package me.syvovik.app.im.datatype.message;

/**
 * Accepts a friend request: the name (Base64 text) and Elrania id of the user who accepts.
 */
public class DtAgreeToBeFriendMessage extends DTMessage {

    private static final long serialVersionUID = 1L;

    private String name;
    private long elraniaId;
    private boolean autoInvite;

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public long getElraniaId() {
        return elraniaId;
    }

    public void setElraniaId(long elraniaId) {
        this.elraniaId = elraniaId;
    }

    public boolean getAutoInvite() {
        return autoInvite;
    }

    public void setAutoInvite(boolean autoInvite) {
        this.autoInvite = autoInvite;
    }

    @Override
    public String toString() {
        return "DtAgreeToBeFriendMessage{" + "name=" + name + ", elraniaId=" + elraniaId
                + ", autoInvite=" + autoInvite + "}" + " " + super.toString();
    }
}
