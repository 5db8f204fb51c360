package me.syvovik.app.im.datatype.message;

/**
 * The server's answer to an SMS sent to phone numbers: the id of the sent message, the result (0 on
 * success), the hop number used and, for result 25, the gateway to send it through instead.
 */
public class DtSmsDeliverResultMessage extends DTMessage {

    private static final long serialVersionUID = 1L;

    private long returnMsgId;
    private int result;
    private String hopNumber;
    private int hopNumberProviderType;
    private boolean hopNumberProviderTypeChanged;
    private boolean inviteSmsAck;
    private String extraInfo;
    private String redirectSmsGateway;

    public long getReturnMsgId() {
        return returnMsgId;
    }

    public void setReturnMsgId(long returnMsgId) {
        this.returnMsgId = returnMsgId;
    }

    public int getResult() {
        return result;
    }

    public void setResult(int result) {
        this.result = result;
    }

    public String getHopNumber() {
        return hopNumber;
    }

    public void setHopNumber(String hopNumber) {
        this.hopNumber = hopNumber;
    }

    public int getHopNumberProviderType() {
        return hopNumberProviderType;
    }

    public void setHopNumberProviderType(int hopNumberProviderType) {
        this.hopNumberProviderType = hopNumberProviderType;
    }

    public boolean isHopNumberProviderTypeChanged() {
        return hopNumberProviderTypeChanged;
    }

    public void setHopNumberProviderTypeChanged(boolean hopNumberProviderTypeChanged) {
        this.hopNumberProviderTypeChanged = hopNumberProviderTypeChanged;
    }

    public boolean isInviteSmsAck() {
        return inviteSmsAck;
    }

    public void setInviteSmsAck(boolean inviteSmsAck) {
        this.inviteSmsAck = inviteSmsAck;
    }

    public String getExtraInfo() {
        return extraInfo;
    }

    public void setExtraInfo(String extraInfo) {
        this.extraInfo = extraInfo;
    }

    public String getRedirectSmsGateway() {
        return redirectSmsGateway;
    }

    public void setRedirectSmsGateway(String redirectSmsGateway) {
        this.redirectSmsGateway = redirectSmsGateway;
    }

    @Override
    public String toString() {
        return super.toString() + " returnMsgId=" + returnMsgId + " result=" + result + " hopNumber=" + hopNumber
                + " hopNumberProviderType=" + hopNumberProviderType + " inviteSmsAck=" + inviteSmsAck
                + " extraInfo=" + extraInfo + " redirectSmsGateway=" + redirectSmsGateway;
    }
}
