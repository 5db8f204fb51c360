package app.core;

public class SharingMessageSender {
    private static final SharingMessageSender INSTANCE = new SharingMessageSender();

    public static SharingMessageSender getInstance() {
        return INSTANCE;
    }
}
