package me.syvovik.app.im.datatype.message;

/**
 * A message about a chat group (members joined, quit or were invited); the content holds the
 * details in JSON.
 */
public class DtGroupCommonMessage extends DTMessage {

    private static final long serialVersionUID = 1L;

    private String groupId;

    public String getGroupId() {
        return groupId;
    }

    public void setGroupId(String groupId) {
        this.groupId = groupId;
    }

    @Override
    public String toString() {
        return "DtGroupCommonMessage{" + "groupId=" + groupId + "}" + " " + super.toString();
    }
}
