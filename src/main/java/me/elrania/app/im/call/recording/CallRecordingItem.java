package me.elrania.app.im.call.recording;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * A recorded call as the server lists it: the other party's number, when it was made and how
 * long it is (seconds), how long it is kept (lifeTime, and signLifeTime for the signed URL),
 * whether it was paid for, its playlist URL and pieces, and the state of playing it here.
 */
public class CallRecordingItem implements Serializable {
    private static final long serialVersionUID = 1L;

    public long recordingId;
    public String phoneNum;
    public String anchorPoints;
    /** Seconds since 1970. */
    public double createTime;
    /** Length in seconds. */
    public double duration;
    /** Seconds the signed playlist URL stays valid. */
    public double signLifeTime;
    /** Seconds the recording is kept after it was saved. */
    public double lifeTime;
    public double payTime;
    public boolean isPaid;
    public boolean hasTrial;
    public String url;
    /** 0 while the server still processes the recording. */
    public int status;
    public float price;
    public int ccVersion;
    public long transactionId;

    private long userId;
    private long saveTime;
    private int progress;
    private boolean playing;
    private boolean processingTimeOut;
    private boolean sendedLocalPush;
    private ArrayList<RecordingModel> modelList = new ArrayList<RecordingModel>();

    public long getUserId() {
        return userId;
    }

    public void setUserId(long userId) {
        this.userId = userId;
    }

    /** When the list holding this recording was saved here (ms). */
    public long getSaveTime() {
        return saveTime;
    }

    public void setSaveTime(long saveTime) {
        this.saveTime = saveTime;
    }

    /** Playing progress in percent. */
    public int getProgress() {
        return progress;
    }

    public void setProgress(int progress) {
        this.progress = progress;
    }

    public boolean isPlaying() {
        return playing;
    }

    public void setPlaying(boolean playing) {
        this.playing = playing;
    }

    public boolean isProcessingTimeOut() {
        return processingTimeOut;
    }

    public void setProcessingTimeOut(boolean processingTimeOut) {
        this.processingTimeOut = processingTimeOut;
    }

    /** Whether the local notice that the recording expires soon was shown. */
    public boolean isSendedLocalPush() {
        return sendedLocalPush;
    }

    public void setSendedLocalPush(boolean sendedLocalPush) {
        this.sendedLocalPush = sendedLocalPush;
    }

    public ArrayList<RecordingModel> getModelList() {
        return modelList;
    }

    public void setModelList(List<RecordingModel> modelList) {
        this.modelList = modelList == null ? new ArrayList<RecordingModel>() : new ArrayList<RecordingModel>(modelList);
    }

    @Override
    public String toString() {
        return "CallRecordingItem{id=" + recordingId + ", phone=" + phoneNum + ", status=" + status + ", paid=" + isPaid + "}";
    }
}
