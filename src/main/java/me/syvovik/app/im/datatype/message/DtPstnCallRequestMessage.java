package me.syvovik.app.im.datatype.message;

import java.util.ArrayList;
import me.syvovik.app.im.datatype.SipProvider;

/**
 * Asks a PSTN gateway to place a call: caller and callee numbers, the security token and balance
 * from the call request, the codecs, the SIP providers to use and extra information in JSON.
 */
public class DtPstnCallRequestMessage extends DtPstnCallCommonMessage {

    private static final long serialVersionUID = 1L;

    public static final int FAILOVER_PGS_FLAG = 0x1;

    public String extraInfo;
    private int callType;
    private String callerPhoneNumber;
    private String calleePhoneNumber;
    private String callbackNumber;
    private long callerUserId;
    private int sourceCountryCode;
    private int targetContryCode;
    private String securityToken;
    private long balance;
    private int timeToNotifyCharge;
    private int timeToBalanceExhaust;
    private int elraniaCodec;
    private int languageId;
    private int proxySipCodec;
    private int callbackPGId;
    private int zoneId;
    private int pgsFlag;
    private ArrayList<SipProvider> sipProviderList;

    public int getCallType() {
        return callType;
    }

    public void setCallType(int callType) {
        this.callType = callType;
    }

    public String getCallerPhoneNumber() {
        return callerPhoneNumber;
    }

    public void setCallerPhoneNumber(String callerPhoneNumber) {
        this.callerPhoneNumber = callerPhoneNumber;
    }

    public String getCalleePhoneNumber() {
        return calleePhoneNumber;
    }

    public void setCalleePhoneNumber(String calleePhoneNumber) {
        this.calleePhoneNumber = calleePhoneNumber;
    }

    public String getCallbackNumber() {
        return callbackNumber;
    }

    public void setCallbackNumber(String callbackNumber) {
        this.callbackNumber = callbackNumber;
    }

    public long getCallerUserId() {
        return callerUserId;
    }

    public void setCallerUserId(long callerUserId) {
        this.callerUserId = callerUserId;
    }

    public int getSourceCountryCode() {
        return sourceCountryCode;
    }

    public void setSourceCountryCode(int sourceCountryCode) {
        this.sourceCountryCode = sourceCountryCode;
    }

    public int getTargetContryCode() {
        return targetContryCode;
    }

    public void setTargetContryCode(int targetContryCode) {
        this.targetContryCode = targetContryCode;
    }

    public String getSecurityToken() {
        return securityToken;
    }

    public void setSecurityToken(String securityToken) {
        this.securityToken = securityToken;
    }

    public long getBalance() {
        return balance;
    }

    public void setBalance(long balance) {
        this.balance = balance;
    }

    public int getTimeToNotifyCharge() {
        return timeToNotifyCharge;
    }

    public void setTimeToNotifyCharge(int timeToNotifyCharge) {
        this.timeToNotifyCharge = timeToNotifyCharge;
    }

    public int getTimeToBalanceExhaust() {
        return timeToBalanceExhaust;
    }

    public void setTimeToBalanceExhaust(int timeToBalanceExhaust) {
        this.timeToBalanceExhaust = timeToBalanceExhaust;
    }

    public int getElraniaCodec() {
        return elraniaCodec;
    }

    public void setElraniaCodec(int elraniaCodec) {
        this.elraniaCodec = elraniaCodec;
    }

    public int getLanguageId() {
        return languageId;
    }

    public void setLanguageId(int languageId) {
        this.languageId = languageId;
    }

    public int getProxySipCodec() {
        return proxySipCodec;
    }

    public void setProxySipCodec(int proxySipCodec) {
        this.proxySipCodec = proxySipCodec;
    }

    public int getCallbackPGId() {
        return callbackPGId;
    }

    public void setCallbackPGId(int callbackPGId) {
        this.callbackPGId = callbackPGId;
    }

    public int getZoneId() {
        return zoneId;
    }

    public void setZoneId(int zoneId) {
        this.zoneId = zoneId;
    }

    public int getPgsFlag() {
        return pgsFlag;
    }

    public void setPgsFlag(int pgsFlag) {
        this.pgsFlag = pgsFlag;
    }

    public ArrayList<SipProvider> getSipProviderList() {
        return sipProviderList;
    }

    public void setSipProviderList(ArrayList<SipProvider> sipProviderList) {
        this.sipProviderList = sipProviderList;
    }

    /** Marks the request as sent to a backup gateway after the primary one failed. */
    public void setFailoverPgsFlag() {
        pgsFlag |= FAILOVER_PGS_FLAG;
    }

    @Override
    public String toString() {
        return "DtPstnCallRequestMessage{" + "extraInfo=" + extraInfo + ", callType=" + callType
                + ", callerPhoneNumber=" + callerPhoneNumber + ", calleePhoneNumber=" + calleePhoneNumber
                + ", callbackNumber=" + callbackNumber + ", callerUserId=" + callerUserId
                + ", sourceCountryCode=" + sourceCountryCode + ", targetContryCode=" + targetContryCode
                + ", securityToken=" + securityToken + ", balance=" + balance
                + ", timeToNotifyCharge=" + timeToNotifyCharge
                + ", timeToBalanceExhaust=" + timeToBalanceExhaust + ", elraniaCodec=" + elraniaCodec
                + ", languageId=" + languageId + ", proxySipCodec=" + proxySipCodec
                + ", callbackPGId=" + callbackPGId + ", zoneId=" + zoneId + ", pgsFlag=" + pgsFlag
                + ", sipProviderList=" + sipProviderList + "}" + " " + super.toString();
    }
}
