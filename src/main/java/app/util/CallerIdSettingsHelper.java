package app.util;

public class CallerIdSettingsHelper {
}
