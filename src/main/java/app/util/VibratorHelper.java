/*
 * Stops vibration through the system Vibrator, which is looked up once and cached in a static
 * field.
 */
package app.util;

import android.content.Context;
import android.os.Vibrator;

import me.elrania.app.im.manager.DTApplication;

public class VibratorHelper {
    private static Vibrator vibrator = null;

    public static void cancelVibration() {
        if (vibrator == null) {
            vibrator = (Vibrator) DTApplication.getInstance().getSystemService(Context.VIBRATOR_SERVICE);
        }

        // A failed lookup leaves the cache null, so the next call tries again.
        if (vibrator == null)
            return;

        vibrator.cancel();
    }
}
