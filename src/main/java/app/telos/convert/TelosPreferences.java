package app.telos.convert;

import android.content.Context;

import app.client.core.main.galderia.config.PreferenceStore;

import me.elrania.app.im.manager.DTApplication;

/**
 * The plan settings kept between runs (the change-number prices, the international plan
 * products): the "Telos_Preference" file of PreferenceStore, opened on first use with the
 * application's context.
 */
public class TelosPreferences extends PreferenceStore {
    private static volatile TelosPreferences telosInstance;

    private TelosPreferences(Context context) {
        super(context, "Telos_Preference");
    }

    public static TelosPreferences getInstance() {
        if (telosInstance == null) {
            synchronized (TelosPreferences.class) {
                if (telosInstance == null) {
                    telosInstance = new TelosPreferences(DTApplication.getInstance());
                }
            }
        }
        return telosInstance;
    }
}
