package app.util;

public class ContactListUtils {
}
