package me.syvovik.app.im.datatype;

/**
 * The answer to leaving a group.
 */
public class DTQuitGroupResponse extends DTRestCallBase {

    public long groupId;

    @Override
    public String toString() {
        return "DTQuitGroupResponse{" + "groupId=" + groupId + "}" + " " + super.toString();
    }
}
