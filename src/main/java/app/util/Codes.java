package app.util;

/**
 * Country codes of the regions where the compose screen opens on the SMS page on first use: the
 * regions the app offers its own phone numbers in, North America (1) and the United Kingdom (44).
 */
public class Codes {

    public static final short codeOne = 1;

    public static final short codeTwo = 44;
}
