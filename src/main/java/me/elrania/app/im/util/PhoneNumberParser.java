package me.elrania.app.im.util;

public class PhoneNumberParser {
    private static final PhoneNumberParser INSTANCE = new PhoneNumberParser();

    public static PhoneNumberParser getInstance() {
        return INSTANCE;
    }
}
