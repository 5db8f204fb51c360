package me.syvovik.app.im.util;

/**
 * Stand-in for the Java face of the native phone number parser. Its only caller builds a
 * DTPhoneNumber holder from this device's own number and parses through the project's
 * PhoneNumberParser, so the holder is all this face needs to carry.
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
