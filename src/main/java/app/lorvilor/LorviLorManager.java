package app.lorvilor;

public class LorviLorManager {
    private static final LorviLorManager INSTANCE = new LorviLorManager();

    public static LorviLorManager getInstance() {
        return INSTANCE;
    }
}
