package app.lorvilor;

public class OfferwallConfigStore {
    private static final OfferwallConfigStore INSTANCE = new OfferwallConfigStore();

    public static OfferwallConfigStore getInstance() {
        return INSTANCE;
    }
}
