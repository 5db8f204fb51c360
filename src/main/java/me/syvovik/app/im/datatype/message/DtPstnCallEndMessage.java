package me.syvovik.app.im.datatype.message;

/**
 * The gateway ended the call: the reason and the SIP codes.
 */
public class DtPstnCallEndMessage extends DtPstnCallCommonMessage {

    private static final long serialVersionUID = 1L;

    private long pgsUserId;
    private int reason;
    private int sipStatusCode;
    private int sipErrorCode;

    public long getPgsUserId() {
        return pgsUserId;
    }

    public void setPgsUserId(long pgsUserId) {
        this.pgsUserId = pgsUserId;
    }

    public int getReason() {
        return reason;
    }

    public void setReason(int reason) {
        this.reason = reason;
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

    @Override
    public String toString() {
        return "DtPstnCallEndMessage{" + "pgsUserId=" + pgsUserId + ", reason=" + reason
                + ", sipStatusCode=" + sipStatusCode + ", sipErrorCode=" + sipErrorCode
                + "}" + " " + super.toString();
    }
}
