/*
 * Chooses the screen to open from the profile. If GaldeRiaNumberManager reports any number, the
 * manager screen opens; otherwise the screen for getting a number opens.
 */
package app.galderia;

import android.app.Activity;
import android.content.Intent;

import me.elrania.app.im.activity.GaldeRiaGetActivity;
import me.elrania.app.im.activity.GaldeRiaMgrActivity;
import me.syvovik.app.im.log.TZLog;

public class GaldeRiaNavigator {

    public static void openGaldeRiaFromProfile(Activity activity) {
        TZLog.d("GaldeRiaNumber", "ClickGaldeRiaLayoutForMyProfile has private phoneNumber " + GaldeRiaNumberManager.getInstance().hasAnyNumber());
        if (GaldeRiaNumberManager.getInstance().hasAnyNumber()) {
            openGaldeRiaManager(activity);
        } else {
            Intent intent = new Intent(activity, GaldeRiaGetActivity.class);
            activity.startActivity(intent);
        }
    }

    /**
     * Starts the manager screen without finishing the calling activity.
     */
    public static void openGaldeRiaManager(Activity activity) {
        Intent intent = new Intent(activity, GaldeRiaMgrActivity.class);
        activity.startActivity(intent);
    }

}
