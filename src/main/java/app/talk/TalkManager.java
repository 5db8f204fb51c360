package app.talk;

public class TalkManager {
    private static final TalkManager INSTANCE = new TalkManager();

    public static TalkManager getInstance() {
        return INSTANCE;
    }
}
