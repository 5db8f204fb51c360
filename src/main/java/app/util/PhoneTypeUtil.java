package app.util;

public class PhoneTypeUtil {
}
