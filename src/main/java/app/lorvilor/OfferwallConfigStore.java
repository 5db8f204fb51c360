package app.lorvilor;

import android.content.Context;
import android.content.SharedPreferences;

import me.elrania.app.im.manager.DTApplication;

/**
 * Settings of the offer wall that the providers hand over and that must outlive the process,
 * such as the support page address. Changes are kept in memory until save() writes them.
 */
public class OfferwallConfigStore {
    private static final String PREFS = "elrania_offerwall_config";
    private static final OfferwallConfigStore INSTANCE = new OfferwallConfigStore();

    private String supportUrl;

    private OfferwallConfigStore() {
        supportUrl = prefs().getString("support_url", null);
    }

    public static OfferwallConfigStore getInstance() {
        return INSTANCE;
    }

    private static SharedPreferences prefs() {
        return DTApplication.getInstance().getSharedPreferences(PREFS, Context.MODE_PRIVATE);
    }

    public String getSupportUrl() {
        return supportUrl;
    }

    public void setSupportUrl(String supportUrl) {
        this.supportUrl = supportUrl;
    }

    public void save() {
        prefs().edit().putString("support_url", supportUrl).apply();
    }
}
