/*
 * Holds one call kind's media and network settings as plain int flags and levels, plus two string
 * lists. Callers fill it field by field through setters, and VoipConfig keeps one instance per
 * call kind. VoipConfig reads some of the int flags back and compares them against BOOL.TRUE. No
 * setter checks its value, and every field is public, so any field can also be written directly.
 */
package app.deviceconfig;

import java.util.ArrayList;
import java.util.Arrays;

public class CallParams {
    /**
     * These two values match the call types VoipConfig.getParamByCallType accepts: 1 selects the
     * "pstn" entry and 2 the "freecall" entry. Both fields are static and non-final, so writing to
     * them changes the value for every reader.
     */
    public static int TYPE_PSTN = 1;
    public static int TYPE_FREECALL = 2;
    /**
     * Stored as given by setType; nothing here checks it against TYPE_PSTN or TYPE_FREECALL.
     */
    public int type;
    public int forceUseTcp;
    public int disableP2P;
    public int fecStatus;
    public int fecLevel;
    public int vadStatus;
    public int vadLevel;
    public int callFrameSize;
    public int audioJniStatus;
    public int evaluateStatus;
    public int evaluateFor2g;
    public int evaluateForWeakWifi;
    public int evaluateProbRate;
    public int evaluateLimit;
    /**
     * Both lists stay null until their setters run; toString handles that case by printing nothing
     * after the label.
     */
    public ArrayList<String> evaluateProviderList;
    public ArrayList<String> evaluateCountryList;
    
    public CallParams() {
        // Just do nothing
    }

    public int getAudioJniStatus() {
        return audioJniStatus;
    }

    public ArrayList<String> getEvaluateCountryList() {
        return evaluateCountryList;
    }

    public ArrayList<String> getEvaluateProviderList() {
        return evaluateProviderList;
    }

    public int getEvaluateFor2g() {
        return evaluateFor2g;
    }

    public int getEvaluateForWeakWifi() {
        return evaluateForWeakWifi;
    }

    public int getEvaluateLimit() {
        return evaluateLimit;
    }

    public int getEvaluateProbRate() {
        return evaluateProbRate;
    }

    public int getEvaluateStatus() {
        return evaluateStatus;
    }

    /**
     * Returns the raw int flag, not a boolean; VoipConfig.isForceUseTcp compares it with
     * BOOL.TRUE, so any other value counts as off.
     */
    public int isForceUseTcp() {
        return this.forceUseTcp;
    }

    public int isVadStatus() {
        return this.vadStatus;
    }

    public void setAudioJniStatus(int value) {
        this.audioJniStatus = value;
    }

    public void setCallFrameSize(int value) {
        this.callFrameSize = value;
    }

    public void setDisableP2P(int value) {
        this.disableP2P = value;
    }

    /**
     * Stores the caller's list reference, so later changes the caller makes to that list show
     * through getEvaluateCountryList.
     */
    public void setEvaluateCountryList(ArrayList<String> list) {
        this.evaluateCountryList = list;
    }

    public void setEvaluateProviderList(ArrayList<String> list) {
        this.evaluateProviderList = list;
    }

    public void setEvaluateFor2g(int value) {
        this.evaluateFor2g = value;

    }

    public void setEvaluateForWeakWifi(int value) {
        this.evaluateForWeakWifi = value;
    }

    public void setEvaluateLimit(int value) {
        this.evaluateLimit = value;
    }

    public void setEvaluateProbRate(int value) {
        this.evaluateProbRate = value;

    }

    public void setEvaluateStatus(int value) {
        this.evaluateStatus = value;
    }

    public void setFecLevel(int value) {
        this.fecLevel = value;
    }

    public void setFecStatus(int value) {
        this.fecStatus = value;
    }

    public void setForceUseTcp(int value) {
        this.forceUseTcp = value;
    }

    public void setType(int value) {
        this.type = value;
    }

    public void setVadLevel(int value) {
        this.vadLevel = value;
    }

    public void setVadStatus(int value) {
        this.vadStatus = value;
    }

    @Override
    public String toString() {
        // Builds one line of "label:value" pairs joined by "; ", using fixed label text that does
        // not follow the field names. Example: a country list of "US" and "CN" prints as ";
        // mEvaluateCountryList: [US, CN]", while a null list prints the label with nothing after
        // it.
        StringBuilder sb = new StringBuilder();
        sb.append("mType:" + this.type);
        sb.append("; mForceUseTcp:" + this.forceUseTcp);
        sb.append("; mDisableP2P:" + this.disableP2P);
        sb.append("; mFECStatus:" + this.fecStatus);
        sb.append("; mFECLevel:" + this.fecLevel);
        sb.append("; mVADStatus:" + this.vadStatus);
        sb.append("; mVADLevel:" + this.vadLevel);
        sb.append("; mCallFrameSize:" + this.callFrameSize);
        sb.append("; mAuidoJniStatus:" + this.audioJniStatus);
        sb.append("; mEvaluatestatus:" + this.evaluateStatus);
        sb.append("; mEvaluatefor2g:" + this.evaluateFor2g);
        sb.append("; mEvaluateforweakwifi:" + this.evaluateForWeakWifi);
        sb.append("; mEvaluatelimit:" + this.evaluateLimit);
        sb.append("; mEvaluateprobrate:" + this.evaluateProbRate);
        sb.append("; mEvaluateCountryList: "
                + (this.evaluateCountryList != null ? Arrays.toString(this.evaluateCountryList.toArray()) : ""));
        sb.append("; mEvaluateProviderList: "
                + (this.evaluateProviderList != null ? Arrays.toString(this.evaluateProviderList.toArray()) : ""));
        return sb.toString();
    }

}
