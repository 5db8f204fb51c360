package me.syvovik.app.im.datatype;

/**
 * The answer to activating with a WeChat account: the user's number.
 */
public class DTActivateWeChatResponse extends DTRestCallBase {

    public long userID;

    @Override
    public String toString() {
        return "DTActivateWeChatResponse{" + "userID=" + userID + "}" + " " + super.toString();
    }
}
