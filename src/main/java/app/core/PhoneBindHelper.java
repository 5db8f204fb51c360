package app.core;

public class PhoneBindHelper {
}
