package app.core;

public class SharingMessageQueue {
    private static final SharingMessageQueue INSTANCE = new SharingMessageQueue();

    public static SharingMessageQueue getInstance() {
        return INSTANCE;
    }
}
