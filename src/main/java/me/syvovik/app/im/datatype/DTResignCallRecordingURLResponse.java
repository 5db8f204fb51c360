package me.syvovik.app.im.datatype;

/**
 * A recording with a newly signed address to fetch it from.
 */
public class DTResignCallRecordingURLResponse extends DTRestCallBase {

    public long userId;
    public DTCallRecording recordInfo;

    @Override
    public String toString() {
        return "DTResignCallRecordingURLResponse{" + "userId=" + userId + ", recordInfo=" + recordInfo
                + "}" + " " + super.toString();
    }
}
