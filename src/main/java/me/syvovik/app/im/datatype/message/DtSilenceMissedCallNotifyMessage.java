package me.syvovik.app.im.datatype.message;

/**
 * A call to one of the user's private numbers was missed without ringing, and why.
 */
public class DtSilenceMissedCallNotifyMessage extends DTMessage {

    private static final long serialVersionUID = 1L;

    private String callerPhoneNumber;
    private String galdeRiaNumber;
    private int reason;

    public String getCallerPhoneNumber() {
        return callerPhoneNumber;
    }

    public void setCallerPhoneNumber(String callerPhoneNumber) {
        this.callerPhoneNumber = callerPhoneNumber;
    }

    public String getGaldeRiaNumber() {
        return galdeRiaNumber;
    }

    public void setGaldeRiaNumber(String galdeRiaNumber) {
        this.galdeRiaNumber = galdeRiaNumber;
    }

    public int getReason() {
        return reason;
    }

    public void setReason(int reason) {
        this.reason = reason;
    }

    @Override
    public String toString() {
        return "DtSilenceMissedCallNotifyMessage{" + "callerPhoneNumber=" + callerPhoneNumber
                + ", galdeRiaNumber=" + galdeRiaNumber + ", reason=" + reason + "}" + " " + super.toString();
    }
}
