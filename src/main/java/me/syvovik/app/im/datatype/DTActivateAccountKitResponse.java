package me.syvovik.app.im.datatype;

/**
 * The answer to activating with an Account Kit phone login: the user's number.
 */
public class DTActivateAccountKitResponse extends DTRestCallBase {

    public long userID;

    @Override
    public String toString() {
        return "DTActivateAccountKitResponse{" + "userID=" + userID + "}" + " " + super.toString();
    }
}
