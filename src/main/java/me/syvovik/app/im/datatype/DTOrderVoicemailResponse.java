package me.syvovik.app.im.datatype;

/**
 * The answer to ordering voicemail for a private number, and when it expires.
 */
public class DTOrderVoicemailResponse extends DTRestCallBase {

    public String phoneNumber;
    public double expireTime;

    @Override
    public String toString() {
        return "DTOrderVoicemailResponse{" + "phoneNumber=" + phoneNumber + ", expireTime=" + expireTime
                + "}" + " " + super.toString();
    }
}
