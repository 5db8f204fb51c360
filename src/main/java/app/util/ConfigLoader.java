package app.util;

public class ConfigLoader {
}
