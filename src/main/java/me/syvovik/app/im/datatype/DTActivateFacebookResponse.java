package me.syvovik.app.im.datatype;

/**
 * The answer to activating with a Facebook account: the user's number and Elrania id.
 */
public class DTActivateFacebookResponse extends DTRestCallBase {

    public long userID;
    public long elraniaID;
    public long device_base_msg_id;

    @Override
    public String toString() {
        return "DTActivateFacebookResponse{" + "userID=" + userID + ", elraniaID=" + elraniaID
                + ", device_base_msg_id=" + device_base_msg_id + "}" + " " + super.toString();
    }
}
