package me.syvovik.app.im.datatype;

/**
 * The answer to registering a device: what happens next, how the access code comes (and the code
 * itself when the server returns it), and the kind of number.
 */
public class DTRegisterResponse extends DTRestCallBase {

    public int actionType;
    public int howToGetCode;
    public int returnedAccessCode;
    public int phoneNumberType;
    public int callerIdLength;
    public String maskCallPhoneNumber;

    public int getReturnedAccessCode() {
        return returnedAccessCode;
    }

    @Override
    public String toString() {
        return "DTRegisterResponse{" + "actionType=" + actionType + ", howToGetCode=" + howToGetCode
                + ", returnedAccessCode=" + returnedAccessCode + ", phoneNumberType=" + phoneNumberType
                + ", callerIdLength=" + callerIdLength + ", maskCallPhoneNumber=" + maskCallPhoneNumber
                + "}" + " " + super.toString();
    }
}
