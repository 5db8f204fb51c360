/*
 * Checks whether Google Play services report success for the application context, and declares the
 * supported map types, of which GOOGLE is the only one.
 */
package me.elrania.app.im.util;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GooglePlayServicesUtil;

import me.elrania.app.im.manager.DTApplication;

public class MapUtil {

    public static boolean isGooglePlayAvailable() {
        return GooglePlayServicesUtil.isGooglePlayServicesAvailable(DTApplication.getInstance()) == ConnectionResult.SUCCESS;
    }

    public enum MapType {
        GOOGLE,
    }

}
