package app.ads;

public class NewOfferManager {
    private static final NewOfferManager INSTANCE = new NewOfferManager();

    public static NewOfferManager getInstance() {
        return INSTANCE;
    }
}
