package me.elrania.app.im.chat.voicemail;

import me.elrania.app.im.call.recording.RecordingModel;
import me.syvovik.app.im.datatype.enums.VoiceMessageWaveState;
import me.syvovik.app.im.datatype.message.DTMessage;

/**
 * A voicemail left on a private number (type 592): who called which number in which call, and the
 * recording (its id on the server, its signed url and the local file in recordingModel). progress
 * and waveState follow playback.
 */
public class DtSmsVoicemailMessage extends DTMessage {

    private static final long serialVersionUID = 1L;

    private String callerNumber;
    private String privateNumber;
    private String callSessionId;
    private long recordingId;
    private String url;
    private RecordingModel recordingModel;
    private int progress;
    private VoiceMessageWaveState waveState = VoiceMessageWaveState.STOP;

    public DtSmsVoicemailMessage() {
        setMsgType(592);
    }

    public String getCallerNumber() {
        return callerNumber;
    }

    public void setCallerNumber(String callerNumber) {
        this.callerNumber = callerNumber;
    }

    public String getPrivateNumber() {
        return privateNumber;
    }

    public void setPrivateNumber(String privateNumber) {
        this.privateNumber = privateNumber;
    }

    public String getCallSessionId() {
        return callSessionId;
    }

    public void setCallSessionId(String callSessionId) {
        this.callSessionId = callSessionId;
    }

    public long getRecordingId() {
        return recordingId;
    }

    public void setRecordingId(long recordingId) {
        this.recordingId = recordingId;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public RecordingModel getRecordingModel() {
        return recordingModel;
    }

    public void setRecordingModel(RecordingModel recordingModel) {
        this.recordingModel = recordingModel;
    }

    /**
     * The recording's length, 0 while there is no recording.
     */
    public int getDuration() {
        return recordingModel == null ? 0 : recordingModel.getDuration();
    }

    public int getProgress() {
        return progress;
    }

    public void setProgress(int progress) {
        this.progress = progress;
    }

    public VoiceMessageWaveState getWaveState() {
        return waveState;
    }

    public void setWaveState(VoiceMessageWaveState waveState) {
        this.waveState = waveState;
    }

    /**
     * True while this voicemail is the one being played, paused or not.
     */
    public boolean isPlaying() {
        return waveState == VoiceMessageWaveState.PLAY || waveState == VoiceMessageWaveState.PAUSE;
    }

    @Override
    public String toString() {
        return super.toString() + " callerNumber=" + callerNumber + " privateNumber=" + privateNumber
                + " callSessionId=" + callSessionId + " recordingId=" + recordingId;
    }
}
