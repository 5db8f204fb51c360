package me.syvovik.app.im.datatype.message;

/**
 * The call agent finished recording a post-call message (type 581), and how long the recording
 * is.
 */
public class DTPostCallRecordEndNotifyMessage extends DTPostCallMessage {

    private static final long serialVersionUID = 1L;

    private int recordTime;

    public int getRecordTime() {
        return recordTime;
    }

    public void setRecordTime(int recordTime) {
        this.recordTime = recordTime;
    }

    public DTPostCallRecordEndNotifyMessage() {
        super(581);
    }

    @Override
    public String toString() {
        return "DTPostCallRecordEndNotifyMessage{" + "recordTime=" + recordTime
                + "}" + " " + super.toString();
    }
}
