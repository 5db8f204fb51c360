/*
 * Keeps permission-guide flags in one private SharedPreferences file, which is opened once when
 * the class loads, through the application instance. Each setter writes asynchronously with apply.
 * Each getter returns false when its key has never been written.
 */
package app.permission.guide;

import android.content.Context;
import android.content.SharedPreferences;

import me.elrania.app.im.manager.DTApplication;

public final class PermissionGuideStore {

    //PermissionRequestHelper
    public static final SharedPreferences prefs = DTApplication.getInstance().getSharedPreferences("permission.PermissionRequestHelper", Context.MODE_PRIVATE);

    /**
     * The methods keep no state of their own; every one of them reads or writes the static prefs.
     */
    public static final PermissionGuideStore INSTANCE = new PermissionGuideStore();

    public boolean isPermissionGuideShowed() {
        return prefs.getBoolean("isPermissionGuideShowed", false);
    }

    public void setPermissionGuideShowed(boolean value) {
        prefs.edit().putBoolean("isPermissionGuideShowed", value).apply();
    }

    public boolean isContactsGuideInMainShow() {
        return prefs.getBoolean("isContactsGuideInMainShow", false);
    }

    public void setContactsGuideInMainShow(boolean value) {
        prefs.edit().putBoolean("isContactsGuideInMainShow", value).apply();
    }

    public void setPermissionGranted(boolean value) {
        prefs.edit().putBoolean("isPermissionGranted", value).apply();
    }
}
