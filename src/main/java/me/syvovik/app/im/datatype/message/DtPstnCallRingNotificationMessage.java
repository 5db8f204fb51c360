package me.syvovik.app.im.datatype.message;

/**
 * The called phone rings; carries the codec the gateway expects.
 */
public class DtPstnCallRingNotificationMessage extends DtPstnCallCommonMessage {

    private static final long serialVersionUID = 1L;

    private int expectedCodec;

    public int getExpectedCodec() {
        return expectedCodec;
    }

    public void setExpectedCodec(int expectedCodec) {
        this.expectedCodec = expectedCodec;
    }

    @Override
    public String toString() {
        return "DtPstnCallRingNotificationMessage{" + "expectedCodec=" + expectedCodec
                + "}" + " " + super.toString();
    }
}
