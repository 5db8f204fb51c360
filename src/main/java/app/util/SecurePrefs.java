package app.util;

public class SecurePrefs {
}
