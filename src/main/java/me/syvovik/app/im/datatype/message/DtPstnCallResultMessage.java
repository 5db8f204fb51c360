package me.syvovik.app.im.datatype.message;

/**
 * The result of placing a PSTN call: error and SIP codes, the codec chosen and the servers used.
 */
public class DtPstnCallResultMessage extends DtPstnCallCommonMessage {

    private static final long serialVersionUID = 1L;

    private long pgsUserId;
    private int errorCode;
    private int sipStatusCode;
    private int sipErrorCode;
    private int expectedCodec;
    private int sipCodec;
    private String sipCodecName;
    private String pgsName;
    private String edgeServerAddress;
    private String mediaServerAddress;
    private long voipProviderId;
    private boolean hasRingtone;

    public long getPgsUserId() {
        return pgsUserId;
    }

    public void setPgsUserId(long pgsUserId) {
        this.pgsUserId = pgsUserId;
    }

    public int getErrorCode() {
        return errorCode;
    }

    public void setErrorCode(int errorCode) {
        this.errorCode = errorCode;
    }

    public int getSipStatusCode() {
        return sipStatusCode;
    }

    public void setSipStatusCode(int sipStatusCode) {
        this.sipStatusCode = sipStatusCode;
    }

    public int getSipErrorCode() {
        return sipErrorCode;
    }

    public void setSipErrorCode(int sipErrorCode) {
        this.sipErrorCode = sipErrorCode;
    }

    public int getExpectedCodec() {
        return expectedCodec;
    }

    public void setExpectedCodec(int expectedCodec) {
        this.expectedCodec = expectedCodec;
    }

    public int getSipCodec() {
        return sipCodec;
    }

    public void setSipCodec(int sipCodec) {
        this.sipCodec = sipCodec;
    }

    public String getSipCodecName() {
        return sipCodecName;
    }

    public void setSipCodecName(String sipCodecName) {
        this.sipCodecName = sipCodecName;
    }

    public String getPgsName() {
        return pgsName;
    }

    public void setPgsName(String pgsName) {
        this.pgsName = pgsName;
    }

    public String getEdgeServerAddress() {
        return edgeServerAddress;
    }

    public void setEdgeServerAddress(String edgeServerAddress) {
        this.edgeServerAddress = edgeServerAddress;
    }

    public String getMediaServerAddress() {
        return mediaServerAddress;
    }

    public void setMediaServerAddress(String mediaServerAddress) {
        this.mediaServerAddress = mediaServerAddress;
    }

    public long getVoipProviderId() {
        return voipProviderId;
    }

    public void setVoipProviderId(long voipProviderId) {
        this.voipProviderId = voipProviderId;
    }

    public boolean isHasRingtone() {
        return hasRingtone;
    }

    public void setHasRingtone(boolean hasRingtone) {
        this.hasRingtone = hasRingtone;
    }

    @Override
    public String toString() {
        return "DtPstnCallResultMessage{" + "pgsUserId=" + pgsUserId + ", errorCode=" + errorCode
                + ", sipStatusCode=" + sipStatusCode + ", sipErrorCode=" + sipErrorCode
                + ", expectedCodec=" + expectedCodec + ", sipCodec=" + sipCodec
                + ", sipCodecName=" + sipCodecName + ", pgsName=" + pgsName
                + ", edgeServerAddress=" + edgeServerAddress + ", mediaServerAddress=" + mediaServerAddress
                + ", voipProviderId=" + voipProviderId + ", hasRingtone=" + hasRingtone
                + "}" + " " + super.toString();
    }
}
