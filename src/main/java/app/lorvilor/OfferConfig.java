package app.lorvilor;

import android.content.SharedPreferences;

import me.elrania.app.im.manager.DTApplication;

/**
 * Offer wall settings kept across runs: whether the offer wall app ids were ever requested, the
 * device id an offer network gave this device, and whether identifiers are uploaded with the app
 * id list. Loaded on first use; save() writes them back.
 */
public class OfferConfig {

    public static final String PREF_NAME = "OfferConfig";

    public boolean everRequestAppId;
    public String apiDeviceId;
    public boolean uploadIdentifier = true;

    public static final class InstanceHolder {
        public static final OfferConfig INSTANCE = new OfferConfig();
    }

    public static OfferConfig getInstance() {
        return InstanceHolder.INSTANCE;
    }

    public OfferConfig() {
        load();
    }

    public final void load() {
        SharedPreferences preference = DTApplication.getInstance().getSharedPreferences(PREF_NAME, 0);
        everRequestAppId = preference.getBoolean("everRequestAppId", false);
        apiDeviceId = preference.getString("apiDeviceId", null);
        uploadIdentifier = preference.getBoolean("uploadIdentifier", true);
    }

    public void save() {
        SharedPreferences.Editor editor = DTApplication.getInstance().getSharedPreferences(PREF_NAME, 0).edit();
        editor.putBoolean("everRequestAppId", everRequestAppId);
        editor.putString("apiDeviceId", apiDeviceId);
        editor.putBoolean("uploadIdentifier", uploadIdentifier);
        editor.apply();
    }

    public boolean isEverRequestAppId() {
        return everRequestAppId;
    }

    public String getApiDeviceId() {
        return apiDeviceId;
    }

    public void setApiDeviceId(String apiDeviceId) {
        this.apiDeviceId = apiDeviceId;
    }

    public void setUploadIdentifier(boolean uploadIdentifier) {
        this.uploadIdentifier = uploadIdentifier;
    }
}
