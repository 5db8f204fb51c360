/*
 * Holds the settings for one phone number as public fields on a DTRestCallBase subclass, with
 * setters that only assign and no other logic. Fields can be written directly or through the
 * setters, in any order. Nothing here checks values or checks that they agree, and nothing
 * supplies defaults, so unset ints are 0, booleans false and strings null.
 */
package me.elrania.app.im.datatype;

import me.syvovik.app.im.datatype.DTRestCallBase;

public class DTPrivateNumberSettingCmd extends DTRestCallBase {

    public String phoneNumber;
    public String displayName;
    public boolean silentFlag;
    public boolean suspendFlag;
    public boolean callForwardFlag;
    public boolean primaryFlag;
    /**
     * Voicemail use and default greetings are ints rather than booleans, so the caller passes
     * whatever code the receiver expects; an unset value is 0.
     */
    public int useVoicemail;
    public int defaultGreetings;
    public String voicemailId;
    public String autoSMSContent;
    public int autoSMSReply;
    public String filterSetting;
    /**
     * The forward country code, number and destination code are kept apart; nothing here joins
     * them into one string.
     */
    public int forwardCountryCode;
    public String forwardNumber;
    public int forwardDestCode;
    /**
     * The number's auto-renew setting, as GaldeRiaItemOfMine keeps it.
     */
    public int autoRenew;

    /**
     * Every field except autoRenew has a setter of this form, so autoRenew can only be written
     * directly.
     */
    public void setPhoneNumber(String phoneNumber) {
        this.phoneNumber = phoneNumber;
    }

    public void setDisplayName(String displayName) {
        this.displayName = displayName;
    }

    public void setSilentFlag(boolean silentFlag) {
        this.silentFlag = silentFlag;
    }

    public void setSuspendFlag(boolean suspendFlag) {
        this.suspendFlag = suspendFlag;
    }

    public void setCallForwardFlag(boolean callForwardFlag) {
        this.callForwardFlag = callForwardFlag;
    }

    public void setPrimaryFlag(boolean primaryFlag) {
        this.primaryFlag = primaryFlag;
    }

    public void setUseVoicemail(int useVoicemail) {
        this.useVoicemail = useVoicemail;
    }

    public void setDefaultGreetings(int defaultGreetings) {
        this.defaultGreetings = defaultGreetings;
    }

    public void setVoicemailId(String voicemailId) {
        this.voicemailId = voicemailId;
    }

    public void setAutoSMSContent(String autoSMSContent) {
        this.autoSMSContent = autoSMSContent;
    }

    public void setAutoSMSReply(int autoSMSReply) {
        this.autoSMSReply = autoSMSReply;
    }

    public void setFilterSetting(String filterSetting) {
        this.filterSetting = filterSetting;
    }

    public void setForwardCountryCode(int forwardCountryCode) {
        this.forwardCountryCode = forwardCountryCode;
    }

    public void setForwardNumber(String forwardNumber) {
        this.forwardNumber = forwardNumber;
    }

    public void setForwardDestCode(int forwardDestCode) {
        this.forwardDestCode = forwardDestCode;
    }

}
