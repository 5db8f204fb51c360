package app.util;

public class SecureStorage {
}
