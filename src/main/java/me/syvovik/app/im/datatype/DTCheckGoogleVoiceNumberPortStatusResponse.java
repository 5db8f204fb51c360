package me.syvovik.app.im.datatype;

/**
 * The state of porting a Google Voice number.
 */
public class DTCheckGoogleVoiceNumberPortStatusResponse extends DTRestCallBase {

    public int status;

    @Override
    public String toString() {
        return "DTCheckGoogleVoiceNumberPortStatusResponse{" + "status=" + status
                + "}" + " " + super.toString();
    }
}
