package me.syvovik.app.im.util;

/**
 * Stand-in for the Java face of the native phone number parser. Its only caller builds a
 * DTPhoneNumber holder from this device's own number; parsing itself is done with libphonenumber
 * by the project's PhoneNumberParser.
 */
public class PhoneNumberParserForJNI {

    /**
     * A number split into its parts, as the native parser fills it.
     */
    public class DTPhoneNumber {
        public int countryCode;
        public int areaCode;
        public int localNumLen;
        public String wholePhoneNumber;
    }
}
