package me.syvovik.app.im.datatype;

/**
 * The answer to replacing the primary phone number: what happens next, how the access code comes,
 * and the kind of number.
 */
public class DTReplaceRegisterPrimaryPhoneNumberResponse extends DTRestCallBase {

    public int actionType;
    public int howgetActiveCode;
    public int phoneNumberType;
    public int callerIdLength;
    public String maskCallPhoneNumber;

    @Override
    public String toString() {
        return "DTReplaceRegisterPrimaryPhoneNumberResponse{" + "actionType=" + actionType
                + ", howgetActiveCode=" + howgetActiveCode + ", phoneNumberType=" + phoneNumberType
                + ", callerIdLength=" + callerIdLength + ", maskCallPhoneNumber=" + maskCallPhoneNumber
                + "}" + " " + super.toString();
    }
}
