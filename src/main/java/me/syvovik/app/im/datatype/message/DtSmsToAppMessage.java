package me.syvovik.app.im.datatype.message;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * An SMS or MMS from a phone number to one of the user's numbers, as the server delivers it to the
 * app, with what the blocked-SMS store keeps of it.
 */
public class DtSmsToAppMessage extends DTMessage {

    private static final long serialVersionUID = 1L;

    private String fromNumber;
    private String targetNumber;
    private String hopNumber;
    private String mmsContent;
    private int smsType;
    private int flag;
    private int version;
    private int blockType;
    private boolean lowBalance;
    private boolean blocked;
    private boolean fromPrivateNumber;
    private String extendInfo;
    private String token;
    private float smsFee;
    private long inboundSmsReceiveTime;

    public String getFromNumber() {
        return fromNumber;
    }

    public void setFromNumber(String fromNumber) {
        this.fromNumber = fromNumber;
    }

    public String getTargetNumber() {
        return targetNumber;
    }

    public void setTargetNumber(String targetNumber) {
        this.targetNumber = targetNumber;
    }

    public String getHopNumber() {
        return hopNumber;
    }

    public void setHopNumber(String hopNumber) {
        this.hopNumber = hopNumber;
    }

    public String getMmsContent() {
        return mmsContent;
    }

    public void setMmsContent(String mmsContent) {
        this.mmsContent = mmsContent;
    }

    public int getSmsType() {
        return smsType;
    }

    public void setSmsType(int smsType) {
        this.smsType = smsType;
    }

    public int getFlag() {
        return flag;
    }

    public void setFlag(int flag) {
        this.flag = flag;
    }

    public int getVersion() {
        return version;
    }

    public void setVersion(int version) {
        this.version = version;
    }

    public int getBlockType() {
        return blockType;
    }

    public void setBlockType(int blockType) {
        this.blockType = blockType;
    }

    public boolean isLowBalance() {
        return lowBalance;
    }

    public void setLowBalance(boolean lowBalance) {
        this.lowBalance = lowBalance;
    }

    public boolean isBlocked() {
        return blocked;
    }

    public void setBlocked(boolean blocked) {
        this.blocked = blocked;
    }

    public boolean isFromPrivateNumber() {
        return fromPrivateNumber;
    }

    public void setFromPrivateNumber(boolean fromPrivateNumber) {
        this.fromPrivateNumber = fromPrivateNumber;
    }

    /**
     * The extra information of a blocked SMS: its token ("bft"), fee and receive time ("ts"). When
     * none came with the message, it is written from those three fields.
     */
    public String getExtendInfo() {
        if (extendInfo != null) {
            return extendInfo;
        }
        if (token == null && smsFee == 0 && inboundSmsReceiveTime == 0) {
            return null;
        }
        try {
            JSONObject json = new JSONObject();
            json.put("bft", token);
            json.put("fee", smsFee);
            json.put("ts", inboundSmsReceiveTime);
            return json.toString();
        } catch (JSONException e) {
            return null;
        }
    }

    public void setExtendInfo(String extendInfo) {
        this.extendInfo = extendInfo;
    }

    public String getToken() {
        return token;
    }

    public void setToken(String token) {
        this.token = token;
    }

    public float getSmsFee() {
        return smsFee;
    }

    public void setSmsFee(float smsFee) {
        this.smsFee = smsFee;
    }

    /** Receive time in seconds. */
    public long getInboundSmsReceiveTime() {
        return inboundSmsReceiveTime;
    }

    public void setInboundSmsReceiveTime(long inboundSmsReceiveTime) {
        this.inboundSmsReceiveTime = inboundSmsReceiveTime;
    }

    @Override
    public String toString() {
        return super.toString() + " fromNumber=" + fromNumber + " targetNumber=" + targetNumber + " hopNumber="
                + hopNumber + " smsType=" + smsType + " flag=" + flag + " version=" + version + " blockType="
                + blockType + " lowBalance=" + lowBalance + " blocked=" + blocked;
    }
}
