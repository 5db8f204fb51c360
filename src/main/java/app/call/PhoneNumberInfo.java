/*
 * Groups a number as country code, local part and full number, all set together by the constructor
 * and read back through getters; nothing checks that the parts agree.
 */
package app.call;

public class PhoneNumberInfo {
    public String countryCode;
    public String phoneNumber;
    public String wholePhoneNumber;

    public PhoneNumberInfo(String countryCode, String phoneNumber, String wholePhoneNumber) {
        super();
        this.countryCode = countryCode;
        this.phoneNumber = phoneNumber;
        this.wholePhoneNumber = wholePhoneNumber;
    }

    /**
     * @return the countryCode
     */
    public String getCountryCode() {
        return countryCode;
    }

    /**
     * @return the phoneNumber
     */
    public String getNumber() {
        return phoneNumber;
    }

    /**
     * @return the wholePhoneNumber
     */
    public String getFullNumber() {
        return wholePhoneNumber;
    }

    @Override
    public String toString() {

        // Full number first, then country code and local part, comma separated, e.g.
        // "wholePhoneNumber=4412345, countryCode=44, phoneNumber=12345".
        String infoString = "";
        infoString += "wholePhoneNumber=" + wholePhoneNumber;
        infoString += ", countryCode=" + countryCode;
        infoString += ", phoneNumber=" + phoneNumber;
        return infoString;
    }

}
