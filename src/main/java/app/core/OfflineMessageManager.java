package app.core;

public class OfflineMessageManager {
    private static final OfflineMessageManager INSTANCE = new OfflineMessageManager();

    public static OfflineMessageManager getInstance() {
        return INSTANCE;
    }
}
