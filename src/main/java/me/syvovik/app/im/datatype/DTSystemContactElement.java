package me.syvovik.app.im.datatype;

import java.util.ArrayList;

/**
 * A contact of the phone's address book as uploaded: its local id, name and the MD5 digests of
 * its phone numbers and e-mail addresses.
 */
public class DTSystemContactElement {

    public long localId;
    public long userID;
    public String displayName;
    public ArrayList<String> aMD5PhoneNumbers;
    public ArrayList<String> aMD5Emails;

    @Override
    public String toString() {
        return "DTSystemContactElement{" + "localId=" + localId + ", userID=" + userID
                + ", displayName=" + displayName + ", aMD5PhoneNumbers=" + aMD5PhoneNumbers
                + ", aMD5Emails=" + aMD5Emails + "}";
    }
}
