package me.syvovik.app.im.datatype.message;

/**
 * The gateway's answer to a call request: an error code (0 when accepted) and the user id of the
 * call agent.
 */
public class DtPstnCallRequestResponseMessage extends DtPstnCallCommonMessage {

    private static final long serialVersionUID = 1L;

    private int errorCode;
    private long pacUserId;

    public int getErrorCode() {
        return errorCode;
    }

    public void setErrorCode(int errorCode) {
        this.errorCode = errorCode;
    }

    public long getPacUserId() {
        return pacUserId;
    }

    public void setPacUserId(long pacUserId) {
        this.pacUserId = pacUserId;
    }

    @Override
    public String toString() {
        return "DtPstnCallRequestResponseMessage{" + "errorCode=" + errorCode + ", pacUserId=" + pacUserId
                + "}" + " " + super.toString();
    }
}
