package app.util;

public class CallPrefs {
}
