package app.util;

import android.content.Context;

import me.elrania.app.im.manager.DTApplication;

/**
 * Whether the user agreed to the terms of service and privacy policy (false until agreed).
 */
public class ServicePolicyPrefs {
    private static final String PREFS = "elrania_service_policy";

    public static boolean isPolicyAgreed() {
        return DTApplication.getInstance().getSharedPreferences(PREFS, Context.MODE_PRIVATE).getBoolean("agreed", false);
    }
}
