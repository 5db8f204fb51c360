package me.syvovik.app.im.datatype;

import java.util.ArrayList;

/**
 * The phone numbers registered on the account.
 */
public class DTQueryRegistedPhoneNumberResponse extends DTRestCallBase {

    public ArrayList<String> aRawWholePhoneNumbers;

    @Override
    public String toString() {
        return "DTQueryRegistedPhoneNumberResponse{" + "aRawWholePhoneNumbers=" + aRawWholePhoneNumbers
                + "}" + " " + super.toString();
    }
}
