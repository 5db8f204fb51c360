package app.util;

public class CallConfig {
}
