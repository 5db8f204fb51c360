package me.elrania.app.im.datatype;

import me.syvovik.app.im.datatype.DTRestCallBase;

/**
 * The port-out account data for a private number.
 */
public class DTApplyPortoutNumberResponse extends DTRestCallBase {
    public String phoneNumber;
    public String subscriberName;
    public String zipCode;
    public String accountNumber;
    public String pin;
    public long portoutExpireTime;

    /**
     * The account data is not printed.
     */
    public String toString() {
        return super.toString() + " phoneNumber=" + phoneNumber;
    }
}
