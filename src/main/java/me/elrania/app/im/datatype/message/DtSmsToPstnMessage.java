package me.elrania.app.im.datatype.message;

import java.util.ArrayList;

/**
 * Message that sends an SMS or MMS to PSTN numbers.
 */
public class DtSmsToPstnMessage extends me.syvovik.app.im.datatype.message.DTMessage {

    private static final long serialVersionUID = 1L;
    /**
     * Default version code sent with the message; it is kept unless setSmsVersionCode replaces it.
     */
    private short smsVersionCode = 0x03;
    /**
     * Bit set combined from the *_MASK constants below. Bit 0x1 has no mask in this class.
     */
    private int smsFlag = 0x0;
    private String galdeRiaNumber;
    private ArrayList<String> targetPhoneNumberList;
    private String smsContent;
    private String smsGatewayPids;
    private String mmsContent;
    private int smsType;
    private String mmsToken;
    /**
     * Starts true, so the message is retried unless setNeedRetry(false) is called.
     */
    private boolean needRetry = true;
    
    /**
     * Single-bit masks OR-ed into smsFlag, for example MMS_TOKEN_MASK | HOP_NUMBER_MASK gives
     * 0x0A. Each set*Flag helper only sets its bit. Only setSmsFlag can clear a bit.
     */
    public static final int MMS_TOKEN_MASK = 0x2;
    public static final int MMS_REPLY_MASK = 0x4;
    public static final int HOP_NUMBER_MASK = 0x8;
    public static final int INIVTE_SMS_MASK = 0x10; 
    public static final int REDIRECT_SMS_MASK = 0x20;

    public DtSmsToPstnMessage() {
        super();
        // message type of an SMS sent to PSTN
        setMsgType(560);
    }

    /**
     * @return the smsVersionCode
     */
    public short getSmsVersionCode() {
        return smsVersionCode;
    }

    /**
     * @param smsVersionCode the smsVersionCode to set
     */
    public void setSmsVersionCode(short smsVersionCode) {
        this.smsVersionCode = smsVersionCode;
    }

    /**
     * @return the smsFlag
     */
    public int getSmsFlag() {
        return smsFlag;
    }

    /**
     * @param smsFlag the smsFlag to set
     */
    public void setSmsFlag(int smsFlag) {
        // Replaces the whole bit set, including bits set earlier by the set*Flag helpers, so call
        // this before them, not after.
        this.smsFlag = smsFlag;
    }

    /**
     * @return the galdeRiaNumber
     */
    public String getGaldeRiaNumber() {
        return galdeRiaNumber;
    }

    /**
     * @param galdeRiaNumber the galdeRiaNumber to set
     */
    public void setGaldeRiaNumber(String galdeRiaNumber) {
        this.galdeRiaNumber = galdeRiaNumber;
    }

    /**
     * @return the targetPhoneNumberList
     */
    public ArrayList<String> getTargetPhoneNumberList() {
        // Returns the stored list itself, not a copy, so changes by the caller also change this
        // message.
        return targetPhoneNumberList;
    }

    /**
     * @param targetPhoneNumberList the targetPhoneNumberList to set
     */
    public void setTargetPhoneNumberList(ArrayList<String> targetPhoneNumberList) {
        // Keeps the caller's list reference, not a copy.
        this.targetPhoneNumberList = targetPhoneNumberList;
    }

    /**
     * @return the smsContent
     */
    public String getSmsContent() {
        return smsContent;
    }

    /**
     * @param smsContent the smsContent to set
     */
    public void setSmsContent(String smsContent) {
        this.smsContent = smsContent;
    }
    
    /**
     * @return the smsGatewayPids
     */
    public String getSmsGatewayPids() {
        return smsGatewayPids;
    }

    /**
     * @param smsGatewayPids the smsGatewayPids to set
     */
    public void setSmsGatewayPids(String smsGatewayPids) {
        this.smsGatewayPids = smsGatewayPids;
    }
    
    /**
     * @return the mmscontent
     */
    public String getMmsContent() {
        return mmsContent;
    }

    /**
     * @param mmsContent the mmscontent to set
     */
    public void setMmsContent(String mmsContent) {
        this.mmsContent = mmsContent;
    }
    
    /**
     * @return the smsType
     */
    public int getSmsType() {
        return smsType;
    }

    /**
     * @param smsType the smsType to set
     */
    public void setSmsType(int smsType) {
        this.smsType = smsType;
    }
    
    /**
     * @return the mmsToken
     */
    public String getMmsToken() {
        return mmsToken;
    }

    /**
     * @param mmsToken the mmsToken to set
     */
    public void setMmsToken(String mmsToken) {
        this.mmsToken = mmsToken;
    }
    
    public void setMmsTokenFlag() {
        smsFlag |= MMS_TOKEN_MASK;
    }
    
    public void setMmsFreeReplyFlag() {
        smsFlag |= MMS_REPLY_MASK;
    }
    
    public void setHopNumberFlag() {
        smsFlag |= HOP_NUMBER_MASK;
    }
    
    /**
     * True exactly when the HOP_NUMBER_MASK bit is set, for example smsFlag 0x0A gives true and
     * 0x06 gives false.
     */
    public boolean isInternationalSms() {
        return ((smsFlag & HOP_NUMBER_MASK) != 0);
    }

    public void setInviteSmsFlag() {
        smsFlag |= INIVTE_SMS_MASK;
    }
    
    public void setRedirectSmsFlag() {
        smsFlag |= REDIRECT_SMS_MASK;
    }

	public boolean isNeedRetry() {
		return needRetry;
	}

	public void setNeedRetry(boolean needRetry) {
		this.needRetry = needRetry;
	}
}
