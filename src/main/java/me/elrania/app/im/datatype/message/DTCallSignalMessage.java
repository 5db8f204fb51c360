/*
 * Carries one call-signalling message of type 8, with session, stream, group, node and device ids
 * plus an int flag whose bits describe the call. The is... methods test that flag against the long
 * masks. isCallInviteMessageFromPgs combines the message type, signal type 1 and the PGS bit, and
 * getTargetPhoneNumber switches its source on the same test. Phone numbers are kept as longs, with
 * 0 meaning unset.
 */
package me.elrania.app.im.datatype.message;

import me.syvovik.app.im.datatype.message.DTMessage;

public class DTCallSignalMessage extends DTMessage{
	
	/**
	 * Each SET mask holds one bit of flag, and its RESET mask is the complement, so ANDing with it
	 * clears that bit: 1 pairs with ...FE and 2 with ...FD. Example: flag 0x0D (bits 1, 4 and 8)
	 * makes isGroupCallInvitation, isShowPhoneNumber and isFromPgs true and isPgsSetG729Codec
	 * false.
	 */
	public static final long CALLTYPE_SET_MASK = 1;
	public static final long CALLTYPE_RESET_MASK = 0xFFFFFFFFFFFFFFFEL;
	
	public static final long NEED_REQUEST_TO_BE_ACTIVE_SPEAKER_SET_MASK = 2;
	public static final long NEED_REQUEST_TO_BE_ACTIVE_SPEAKER_RESET_MASK = 0xFFFFFFFFFFFFFFFDL;
	
	public static final long IS_SHOW_PHONENUMBER_SET_MASK = 4;
	public static final long IS_SHOW_PHONENUMBER_RESET_MASK = 0xFFFFFFFFFFFFFFFBL;
	
	public static final long IS_FROM_PGS_MASK = 8;
	public static final long IS_FROM_PGS_RESET_MASK = 0xFFFFFFFFFFFFFFF7L;
	
	public static final long IS_PGS_SET_G729_MASK = 16;
	public static final long IS_PGS_SET_G729_RESET_MASK = 0xFFFFFFFFFFFFFFEFL;
	
	/**
	 * Bit 0x20 has no RESET mask and is read only by isPstnChangeToFreecall.
	 */
	public static final long IS_PSTN_CHNAGE_TO_FREE = 0x20;
	
	private int callSignalType;
	private long sessionId;
	private long streamOwnerId;
	private long streamId;
	private long sessionOwnerId;
	private long groupId;
	/**
	 * flag is an int while the masks are long; in flag & mask the int is widened to long, so only
	 * the low 32 bits of a mask can ever match.
	 */
	private int flag;	
	private int nodeId;
	private long remoteAddressId;
	private String deviceId;
	private long callerPhoneNumber;
	private long targetPhoneNumber;
	private boolean comeFromBackground = false;
	/** True when the message reached the app through a push notification. */
	public boolean fromPush;
	
	public boolean isComeFromBackground() {
        return comeFromBackground;
	}

	public void setComeFromBackground(boolean comeFromBackground) {
        this.comeFromBackground = comeFromBackground;
	}
	
	/**
	 * Sets the message type to 8, which isCallInviteMessageFromPgs takes as the sign that a
	 * DTMessage can be cast to this class.
	 */
	public DTCallSignalMessage() {
		super();
		this.setMsgType(8);
	}

	public void setSignalType(int type){
		this.callSignalType = type;
	}
	
	public int getSignalType(){
		return this.callSignalType;
	}
	
	public void setSessionId(long sessionId){
		this.sessionId = sessionId;
	}
	
	public long getSessionId(){
		return this.sessionId;
	}
	
	public void setStreamOwnerId(long streamOwnerId){
		this.streamOwnerId = streamOwnerId;
	}
	
	public long getStreamOwnerId(){
		return this.streamOwnerId;
	}
	
	public void setStreamId(long streamId){
		this.streamId = streamId;
	}
	
	public long getStreamId(){
		return this.streamId;
	}
	
	public void setSessionOwnerId(long ownerId){
		this.sessionOwnerId = ownerId;
	}
	
	public long getSessionOwnerId(){
		return this.sessionOwnerId;
	}
	
	public void setGroupId(long id){
		this.groupId = id;
	}
	
	public long getGroupId(){
		return this.groupId;
	}
	
	public void setFlag(int flag){
		this.flag = flag;
	}
	
	public int getFlag(){
		return this.flag;
	}
	
	public void setNodeId(int nodeId){
		this.nodeId = nodeId;
	}
	
	public int getNodeId(){
		return this.nodeId;
	}
	
	public void setRemoteAddressId(long id){
		this.remoteAddressId = id;
	}

	public long getRemoteAddressId(){
		return this.remoteAddressId;
	}
	
	
	
	public void setDeviceId(String deviceId){
		this.deviceId = deviceId;
	}
	 
	public String getDeviceId(){
		return this.deviceId;
	}
	
	public boolean isGroupCallInvitation(){
		return ((this.flag & CALLTYPE_SET_MASK) != 0);
	}
	
	public boolean isShowPhoneNumber(){
		return ((this.flag & IS_SHOW_PHONENUMBER_SET_MASK) != 0);
	}
	
	public boolean isFromPgs() {
	    return (this.flag & IS_FROM_PGS_MASK) != 0;
    }
	
	public boolean isPgsSetG729Codec() {
	    return (this.flag & IS_PGS_SET_G729_MASK) != 0;
	}
	
	public boolean isPstnChangeToFreecall() {
	    return (this.flag & IS_PSTN_CHNAGE_TO_FREE) != 0;
	}
	
	/**
	 * The cast relies on every message of type 8 being a DTCallSignalMessage; any other class
	 * reporting type 8 would throw ClassCastException here. Returns true only for signal type 1
	 * with the PGS bit set.
	 */
	public static boolean isCallInviteMessageFromPgs(DTMessage msg) {
	    if (msg.getMsgType() == 8) {
	        DTCallSignalMessage callSignal = (DTCallSignalMessage)msg;
	        if (callSignal.getSignalType() == 1 && callSignal.isFromPgs()) {
	            return true;
	        }
	    }
	    return false;
	}

    /**
     * 0 is treated as unset and gives null; any other value is returned as its decimal string.
     */
    public String getCallerPhoneNumber() {
        if (callerPhoneNumber == 0) {
            return null;
        }
        return String.valueOf(callerPhoneNumber);
    }

    public void setCallerPhoneNumber(long callerPhoneNumber) {
        this.callerPhoneNumber = callerPhoneNumber;
    }
    
    
    /**
     * For signal type 1 from PGS, the sender's Elrania id is returned instead of
     * targetPhoneNumber, or null if there is no sender info. Otherwise 0 means unset and gives
     * null.
     */
    public String getTargetPhoneNumber() {
        if (getSignalType() == 1 && isFromPgs()) {
            if (getMessageSenderInfo() != null) {
                return String.valueOf(getMessageSenderInfo().getElraniaId());
            }
            return null;
        }
        if (targetPhoneNumber == 0) {
            return null;
        }
        return String.valueOf(targetPhoneNumber);
    }

    public void setTargetPhoneNumber(long targetPhoneNumber) {
        this.targetPhoneNumber = targetPhoneNumber;
    }
}
