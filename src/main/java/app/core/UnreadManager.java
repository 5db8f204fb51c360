package app.core;

public class UnreadManager {
    private static final UnreadManager INSTANCE = new UnreadManager();

    public static UnreadManager getInstance() {
        return INSTANCE;
    }
}
