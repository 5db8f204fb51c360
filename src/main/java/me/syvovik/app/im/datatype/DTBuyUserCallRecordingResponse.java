package me.syvovik.app.im.datatype;

/**
 * The answer to buying a recording: the recording as it is now.
 */
public class DTBuyUserCallRecordingResponse extends DTRestCallBase {

    public long userId;
    public DTCallRecording recordInfo;

    @Override
    public String toString() {
        return "DTBuyUserCallRecordingResponse{" + "userId=" + userId + ", recordInfo=" + recordInfo
                + "}" + " " + super.toString();
    }
}
