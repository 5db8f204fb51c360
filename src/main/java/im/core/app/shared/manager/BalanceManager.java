package im.core.app.shared.manager;

public class BalanceManager {
    private static final BalanceManager INSTANCE = new BalanceManager();

    public static BalanceManager getInstance() {
        return INSTANCE;
    }
}
