package app.util;

public class SoundPlayer {
    private static final SoundPlayer INSTANCE = new SoundPlayer();

    public static SoundPlayer getInstance() {
        return INSTANCE;
    }
}
