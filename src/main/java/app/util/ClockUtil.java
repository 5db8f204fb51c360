package app.util;

public class ClockUtil {
    private static final ClockUtil INSTANCE = new ClockUtil();

    public static ClockUtil getInstance() {
        return INSTANCE;
    }
}
