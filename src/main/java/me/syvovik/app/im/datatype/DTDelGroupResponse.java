package me.syvovik.app.im.datatype;

/**
 * The answer to deleting a group.
 */
public class DTDelGroupResponse extends DTRestCallBase {

    public long groupID;

    @Override
    public String toString() {
        return "DTDelGroupResponse{" + "groupID=" + groupID + "}" + " " + super.toString();
    }
}
