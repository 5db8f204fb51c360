package shared.core.app.im.billing.card;

import android.content.Context;
import android.content.SharedPreferences;

import me.elrania.app.im.manager.DTApplication;

/**
 * Keeps the card details last paid with (a JSON text) under a key, so the card form can offer
 * them again.
 */
public class CardInfoUploader {
    private static final String PREFS_NAME = "credit_card_info";
    private static final CardInfoUploader instance = new CardInfoUploader();

    public static CardInfoUploader getInstance() {
        return instance;
    }

    private SharedPreferences prefs() {
        return DTApplication.getInstance().getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
    }

    public void save(String key, String cardInfoJson) {
        prefs().edit().putString(key, cardInfoJson).apply();
    }

    public String load(String key) {
        return prefs().getString(key, null);
    }
}
