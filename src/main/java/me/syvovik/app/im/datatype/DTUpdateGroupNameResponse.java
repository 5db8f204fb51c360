package me.syvovik.app.im.datatype;

/**
 * The answer to renaming a group.
 */
public class DTUpdateGroupNameResponse extends DTRestCallBase {

    public long groupID;

    @Override
    public String toString() {
        return "DTUpdateGroupNameResponse{" + "groupID=" + groupID + "}" + " " + super.toString();
    }
}
