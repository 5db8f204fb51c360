package me.elrania.app.im.datatype;

/**
 * One inbound call that was blocked, as kept in the block_call table.
 */
public class DTBlockCallType {
    private String blockCallId;
    private int reasonType;
    private String callerNumber;
    private String privateNumber;
    private long callTime;

    public String getBlockCallId() {
        return blockCallId;
    }

    public void setBlockCallId(String blockCallId) {
        this.blockCallId = blockCallId;
    }

    public int getReasonType() {
        return reasonType;
    }

    public void setReasonType(int reasonType) {
        this.reasonType = reasonType;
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

    public long getCallTime() {
        return callTime;
    }

    public void setCallTime(long callTime) {
        this.callTime = callTime;
    }
}
