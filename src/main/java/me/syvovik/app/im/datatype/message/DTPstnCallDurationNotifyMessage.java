package me.syvovik.app.im.datatype.message;

/**
 * The duration of a PSTN call, in seconds, for its transaction.
 */
public class DTPstnCallDurationNotifyMessage extends DTMessage {

    private static final long serialVersionUID = 1L;

    public long transactionId;
    public int duration;

    @Override
    public String toString() {
        return "DTPstnCallDurationNotifyMessage{" + "transactionId=" + transactionId
                + ", duration=" + duration + "}" + " " + super.toString();
    }
}
