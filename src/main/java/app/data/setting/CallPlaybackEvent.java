package app.data.setting;

/**
 * Posted when a playback stops. Type 1 is a voicemail, matched by its call session id; type 2 is a
 * call recording, matched by its recording id.
 */
public class CallPlaybackEvent {
    public int type;
    public String callSessionId;
    public long recordingId;

    public CallPlaybackEvent(int type, String callSessionId, long recordingId) {
        this.type = type;
        this.callSessionId = callSessionId;
        this.recordingId = recordingId;
    }

    public int getType() {
        return type;
    }

    public String getCallSessionId() {
        return callSessionId;
    }

    public long getRecordingId() {
        return recordingId;
    }
}
