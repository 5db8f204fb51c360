package app.core;

public class GroupServiceClient {
    private static final GroupServiceClient INSTANCE = new GroupServiceClient();

    public static GroupServiceClient getInstance() {
        return INSTANCE;
    }
}
