package app.callhistory.db;

public class DbWriteThread {
    private static final DbWriteThread INSTANCE = new DbWriteThread();

    public static DbWriteThread getInstance() {
        return INSTANCE;
    }
}
