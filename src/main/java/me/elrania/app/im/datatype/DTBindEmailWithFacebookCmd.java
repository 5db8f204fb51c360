package me.elrania.app.im.datatype;

import me.syvovik.app.im.datatype.DTRestCallBase;

public class DTBindEmailWithFacebookCmd extends DTRestCallBase {
    public String emailAddress;
    public String facebookId;
    public String facebookToken;

    /**
     * The Facebook token is not printed.
     */
    public String toString() {
        return " emailAddress : " + emailAddress + " facebookId : " + facebookId;
    }
}
