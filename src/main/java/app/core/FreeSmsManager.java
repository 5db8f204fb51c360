package app.core;

public class FreeSmsManager {
    private static final FreeSmsManager INSTANCE = new FreeSmsManager();

    public static FreeSmsManager getInstance() {
        return INSTANCE;
    }
}
