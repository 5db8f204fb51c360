package me.syvovik.app.im.datatype;

/**
 * The answer to registering a phone number: what happens next, how the access code comes, and
 * the kind of number.
 */
public class DTRegisterPhoneNumberResponse extends DTRestCallBase {

    public int actionType;
    public int howToGetAccessCode;
    public int phoneNumberType;
    public int callerIdLength;
    public String maskCallPhoneNumber;

    @Override
    public String toString() {
        return "DTRegisterPhoneNumberResponse{" + "actionType=" + actionType
                + ", howToGetAccessCode=" + howToGetAccessCode + ", phoneNumberType=" + phoneNumberType
                + ", callerIdLength=" + callerIdLength + ", maskCallPhoneNumber=" + maskCallPhoneNumber
                + "}" + " " + super.toString();
    }
}
