package app.core;

public class FriendCache {
    private static final FriendCache INSTANCE = new FriendCache();

    public static FriendCache getInstance() {
        return INSTANCE;
    }
}
