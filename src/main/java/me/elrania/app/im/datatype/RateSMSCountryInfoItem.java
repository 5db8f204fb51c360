/*
 * Holds one carrier's SMS and MMS rates.
 */
package me.elrania.app.im.datatype;

public class RateSMSCountryInfoItem {

    /**
     * Operators
     */
    public String mCarrier;

    /**
     * SMS rate
     */
    public float mSmsRate;

    /**
     * MMS rate
     */
    public float mMmsRate;

    public RateSMSCountryInfoItem() {

    }

    /**
     * Log text; mMmsRate is left out of the output.
     */
    public String toString() {
        return new StringBuffer().append(" carrier = ").append(mCarrier)
                .append(" smsRate = ").append(mSmsRate)
                .toString();
    }
}
