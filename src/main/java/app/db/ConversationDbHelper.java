package app.db;

public class ConversationDbHelper {
    private static final ConversationDbHelper INSTANCE = new ConversationDbHelper();

    public static ConversationDbHelper getInstance() {
        return INSTANCE;
    }
}
