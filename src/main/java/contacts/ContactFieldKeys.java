/*
 * Holds string keys for contact detail fields: email, postal address parts, dates, instant
 * messaging, related persons and web links. Each public static field is set in the static
 * initializer to a string equal to its own name; for example, city holds "city". The fields are
 * not final, so any code can reassign them.
 */
package contacts;

public class ContactFieldKeys {
    public static String emailLabel;
    public static String emailContent;
    public static String addressLabel;
    public static String country;
    public static String city;
    public static String state;
    public static String street;
    public static String zip;
    public static String datesLabel;
    public static String datesContent;
    public static String instantMessageLabel;
    public static String username;
    public static String service;
    public static String personPhoneLabel;
    public static String personPhone;
    public static String urlLabel;
    public static String urlContent;

    static {
        emailLabel = "emailLabel";
        emailContent = "emailContent";
        addressLabel = "addressLabel";
        country = "country";
        city = "city";
        state = "state";
        street = "street";
        zip = "zip";
        datesLabel = "datesLabel";
        datesContent = "datesContent";
        instantMessageLabel = "instantMessageLabel";
        username = "username";
        service = "service";
        personPhoneLabel = "personPhoneLabel";
        personPhone = "personPhone";
        urlLabel = "urlLabel";
        urlContent = "urlContent";
    }
}
