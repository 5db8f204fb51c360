package app.callhistory.db;

public class FavoriteMessageDao {
    private static final FavoriteMessageDao INSTANCE = new FavoriteMessageDao();

    public static FavoriteMessageDao getInstance() {
        return INSTANCE;
    }
}
