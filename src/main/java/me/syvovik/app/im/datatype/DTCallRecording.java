package me.syvovik.app.im.datatype;

import java.io.Serializable;

/**
 * A recording of a PSTN call or a voicemail kept on the server: where and when it was made, how
 * long it is and stays, whether it is paid for, and the signed address to fetch it from.
 */
public class DTCallRecording implements Serializable {

    private static final long serialVersionUID = 1L;

    public long recordingId;
    public int recordType;
    public String anchorPoints;
    public String phoneNum;
    public double createTime;
    public double duration;
    public double signLifeTime;
    public double lifeTime;
    public double payTime;
    public boolean isPaid;
    public boolean hasTrial;
    public String url;
    public int status;
    public float price;
    public int ccVersion;
    public long transactionId;
    public String callerName;
    public String callerNumberCC;
    public String callerNumberAC;
    public String callerNumberRM;

    @Override
    public String toString() {
        return "DTCallRecording{" + "recordingId=" + recordingId + ", recordType=" + recordType
                + ", anchorPoints=" + anchorPoints + ", phoneNum=" + phoneNum + ", createTime=" + createTime
                + ", duration=" + duration + ", signLifeTime=" + signLifeTime + ", lifeTime=" + lifeTime
                + ", payTime=" + payTime + ", isPaid=" + isPaid + ", hasTrial=" + hasTrial + ", url=" + url
                + ", status=" + status + ", price=" + price + ", ccVersion=" + ccVersion
                + ", transactionId=" + transactionId + ", callerName=" + callerName
                + ", callerNumberCC=" + callerNumberCC + ", callerNumberAC=" + callerNumberAC
                + ", callerNumberRM=" + callerNumberRM + "}";
    }
}
