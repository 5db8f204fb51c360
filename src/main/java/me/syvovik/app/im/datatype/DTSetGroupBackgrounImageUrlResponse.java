package me.syvovik.app.im.datatype;

/**
 * The answer to setting a group's background image: the group and its new profile version.
 */
public class DTSetGroupBackgrounImageUrlResponse extends DTRestCallBase {

    public long groupId;
    public int profileVersionCode;

    @Override
    public String toString() {
        return "DTSetGroupBackgrounImageUrlResponse{" + "groupId=" + groupId
                + ", profileVersionCode=" + profileVersionCode + "}" + " " + super.toString();
    }
}
