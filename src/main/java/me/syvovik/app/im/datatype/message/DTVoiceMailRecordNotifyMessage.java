package me.syvovik.app.im.datatype.message;

/**
 * A voicemail was recorded on one of the user's private numbers: caller, private number, the
 * stored recording and the call session.
 */
public class DTVoiceMailRecordNotifyMessage extends DTMessage {

    private static final long serialVersionUID = 1L;

    private String mCallerNumber;
    private String mPrivateNumber;
    private long mObjectID;
    private long sessionId;

    public String getMCallerNumber() {
        return mCallerNumber;
    }

    public void setMCallerNumber(String mCallerNumber) {
        this.mCallerNumber = mCallerNumber;
    }

    public String getMPrivateNumber() {
        return mPrivateNumber;
    }

    public void setMPrivateNumber(String mPrivateNumber) {
        this.mPrivateNumber = mPrivateNumber;
    }

    public long getMObjectID() {
        return mObjectID;
    }

    public void setMObjectID(long mObjectID) {
        this.mObjectID = mObjectID;
    }

    public long getSessionId() {
        return sessionId;
    }

    public void setSessionId(long sessionId) {
        this.sessionId = sessionId;
    }

    public String getmCallerNumber() {
        return mCallerNumber;
    }

    public void setmCallerNumber(String mCallerNumber) {
        this.mCallerNumber = mCallerNumber;
    }

    public String getmPrivateNumber() {
        return mPrivateNumber;
    }

    public void setmPrivateNumber(String mPrivateNumber) {
        this.mPrivateNumber = mPrivateNumber;
    }

    public long getmObjectID() {
        return mObjectID;
    }

    public void setmObjectID(long mObjectID) {
        this.mObjectID = mObjectID;
    }

    @Override
    public String toString() {
        return "DTVoiceMailRecordNotifyMessage{" + "mCallerNumber=" + mCallerNumber
                + ", mPrivateNumber=" + mPrivateNumber + ", mObjectID=" + mObjectID
                + ", sessionId=" + sessionId + "}" + " " + super.toString();
    }
}
