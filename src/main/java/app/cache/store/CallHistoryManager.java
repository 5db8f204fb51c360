package app.cache.store;

public class CallHistoryManager {
    private static final CallHistoryManager INSTANCE = new CallHistoryManager();

    public static CallHistoryManager getInstance() {
        return INSTANCE;
    }
}
