package me.syvovik.app.im.datatype;

/**
 * Whether a Google Voice number can be transferred (1) or not.
 */
public class DTCheckGoogleVoiceNumberResponse extends DTRestCallBase {

    public int transferable;

    @Override
    public String toString() {
        return "DTCheckGoogleVoiceNumberResponse{" + "transferable=" + transferable
                + "}" + " " + super.toString();
    }
}
