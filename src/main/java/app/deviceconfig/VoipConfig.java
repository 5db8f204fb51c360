/*
 * Gathers the VoIP settings: top-level int flags and limits, a hash string, and a map of
 * CallParams keyed by call-kind name. Callers fill it through setters and putParam, then ask
 * boolean questions answered by comparing a stored int with BOOL.TRUE. Per-call-kind questions go
 * through getParamByCallType, which turns call type 1 or 2 into the "pstn" or "freecall" key. Any
 * other type, or a key never stored, yields null and therefore a false answer.
 */
package app.deviceconfig;

import java.util.HashMap;

import me.elrania.app.im.datatype.BOOL;
import me.syvovik.app.im.log.TZLog;

public class VoipConfig {
    public int mClientRudp;
    public int mClientSockSecurity;
    /**
     * Only the keys "pstn" and "freecall" are read by the lookups below; entries under other keys
     * are reachable only through getParam.
     */
    public HashMap<String, CallParams> mParamsByType = new HashMap<String, CallParams>();
    public int mPretestBadIndicateLimit;
    public int mPretestBadIndicateStatus;
    public int mWifiBadIndicateLimit;
    public int mWifiBadIndicateStatus;
    public String mHash;
    public int mAntiDPIEnabled;
    /**
     * These four start from explicit BOOL constants, while the int flags declared above without an
     * initializer start at Java's default 0.
     */
    public int m44kSampleRate = BOOL.FALSE;
    public int mStaticNoiseLimit = BOOL.FALSE;
    public int mRudpPriorToTcp = BOOL.TRUE;
    public int mParallelSession = BOOL.FALSE;
    public int rtcPingEnabled = BOOL.FALSE;
    public int callQualityLevel = 0;

    public int retryLimit = 0;
    public boolean featureEnabled = true;

    /**
     * True only when the stored value equals BOOL.TRUE; any other int, not just BOOL.FALSE, reads
     * as false.
     */
    public boolean isSampleRate44k() {
        return BOOL.TRUE == this.m44kSampleRate;
    }

    public int getAntiDpiEnabled() {
        return mAntiDPIEnabled;
    }

    public String getHash() {
        return mHash;
    }

    public int getCallQualityLevel() {
        return callQualityLevel;
    }

    public void setCallQualityLevel(int callQualityLevel) {
        this.callQualityLevel = callQualityLevel;
    }

    public boolean isFeatureEnabled() {
        return featureEnabled;
    }

    public void setFeatureEnabled(boolean featureEnabled) {
        this.featureEnabled = featureEnabled;
    }

    public int getRetryLimit() {
        return retryLimit;
    }

    public void setRetryLimit(int retryLimit) {
        this.retryLimit = retryLimit;
    }

    public int getPretestBadIndicateLimit() {
        return mPretestBadIndicateLimit;
    }

    public void setPretestBadIndicateLimit(int limit) {
        mPretestBadIndicateLimit = limit;
    }

    public void setPretestBadIndicateStatus(int pretestBadIndicateStatus) {
        mPretestBadIndicateStatus = pretestBadIndicateStatus;
    }

    public int getRudpPriorToTcp() {
        return mRudpPriorToTcp;
    }

    public void setRudpPriorToTcp(int rudpPriorToTcp) {
        mRudpPriorToTcp = rudpPriorToTcp;
    }

    public int getStaticNoiseLimit() {
        return mStaticNoiseLimit;
    }

    public void setStaticNoiseLimit(int limit) {
        mStaticNoiseLimit = limit;
    }

    public void setSampleRate44k(int _44kSampleRate) {
        this.m44kSampleRate = _44kSampleRate;
    }

    public CallParams getParam(String key) {
        return mParamsByType.get(key);
    }

    public int getWifiBadIndicateLimit() {
        return mWifiBadIndicateLimit;
    }

    public void setWifiBadIndicateLimit(int wifiBadIndicateLimit) {
        mWifiBadIndicateLimit = wifiBadIndicateLimit;
    }

    public void setWifiBadIndicateStatus(int imwifibadindicatestatus) {
        this.mWifiBadIndicateStatus = imwifibadindicatestatus;
    }

    public boolean isClientSockSecurity() {
        return mClientSockSecurity == BOOL.TRUE;
    }

    public boolean isClientRudp() {
        return mClientRudp == BOOL.TRUE;
    }

    /**
     * Reads the audioJniStatus of the "pstn" entry rather than a top-level flag, so it is false
     * until a "pstn" CallParams is stored with that field set to BOOL.TRUE.
     */
    public boolean isPstnEnabled() {
        CallParams pstnParam = mParamsByType.get("pstn");
        return pstnParam != null && pstnParam.getAudioJniStatus() == BOOL.TRUE;
    }

    /**
     * The null check covers both an unknown call type and a known type whose entry was never put;
     * for example, isForceUseTcp(3) is always false.
     */
    public boolean isForceUseTcp(int type) {
        CallParams param = getParamByCallType(type);
        return param != null && param.isForceUseTcp() == BOOL.TRUE;
    }

    // 1: pstn, 2: free call
    public final CallParams getParamByCallType(int callType) {
        // Example: callType 2 looks up "freecall" and logs the request, while callType 0 takes
        // neither branch, logs nothing and returns null. The accepted numbers equal
        // CallParams.TYPE_PSTN and TYPE_FREECALL.
        CallParams param = null;
        if (callType == 1) {
            TZLog.d("VoipConfigData", "get pstn param");
            param = mParamsByType.get("pstn");
        } else if (callType == 2) {
            param = mParamsByType.get("freecall");
            TZLog.d("VoipConfigData", "get free call param");
        }
        return param;
    }

    public boolean isVadEnabled(int callType) {
        CallParams param = getParamByCallType(callType);
        return param != null && param.isVadStatus() == BOOL.TRUE;
    }

    public boolean isWifiBadIndicateStatus() {
        return mWifiBadIndicateStatus == BOOL.TRUE;
    }

    public boolean isPretestBadIndicateStatus() {
        return mPretestBadIndicateStatus == BOOL.TRUE;
    }

    /**
     * Replaces any earlier entry under the same key; the map holds the caller's object, so later
     * setter calls on it are seen by the lookups here.
     */
    public void putParam(String key, CallParams param) {
        mParamsByType.put(key, param);
    }

    public void resetParam(String key) {
        //nothing
    }

    public void resetFlag(String flag) {
        //nothing
    }

    public void resetValue(int value) {
        //nothing
    }

    public void setAntiDpiEnabled(int antiDpiEnabled) {
        this.mAntiDPIEnabled = antiDpiEnabled;
    }

    public void setClientRudp(int clientRudp) {
        this.mClientRudp = clientRudp;
    }

    public void setClientSockSecurity(int clientSockSecurity) {
        this.mClientSockSecurity = clientSockSecurity;
    }

    public void setHash(String mHash) {
        this.mHash = mHash;
    }

    @Override
    public String toString() {
        // Lists only the top-level fields; the CallParams map and the retry, quality and feature
        // fields are left out of the text.
        StringBuilder sb = new StringBuilder();
        sb.append("mClientSockSecurity:").append(this.mClientSockSecurity);
        sb.append(" mAntiDPIEnabled: ").append(this.mAntiDPIEnabled);
        sb.append("; mClientRUDP:").append(this.mClientRudp);
        sb.append("; mHash:").append(this.mHash);
        sb.append("; mPretestbadindicatestatus:").append(this.mPretestBadIndicateStatus);
        sb.append("; mPretestbadindicatelimit:").append(this.mPretestBadIndicateLimit);
        sb.append("; mWifibadindicatestatus:").append(this.mWifiBadIndicateStatus);
        sb.append("; mWifibadindicatelimit:").append(this.mWifiBadIndicateLimit);
        sb.append(" 44kSampleRate = ").append(this.m44kSampleRate);
        sb.append("; mStaticNoiseLimit = ").append(this.mStaticNoiseLimit);
        sb.append("; mRudpPriorToTcp = ").append(this.mRudpPriorToTcp);
        sb.append("; mParallelSession = ").append(this.mParallelSession);
        sb.append("; rtcPingEnabled = ").append(this.rtcPingEnabled);
        return sb.toString();
    }
}
