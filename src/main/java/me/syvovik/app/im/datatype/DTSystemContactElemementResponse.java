package me.syvovik.app.im.datatype;

/**
 * The server's answer for one uploaded address book contact.
 */
public class DTSystemContactElemementResponse {

    public int localId;
    public String matchedPhoneNumber;
    public int bQueryPending;

    @Override
    public String toString() {
        return "DTSystemContactElemementResponse{" + "localId=" + localId
                + ", matchedPhoneNumber=" + matchedPhoneNumber + ", bQueryPending=" + bQueryPending + "}";
    }
}
