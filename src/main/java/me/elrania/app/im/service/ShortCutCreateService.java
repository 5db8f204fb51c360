package me.elrania.app.im.service;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

import androidx.core.content.pm.ShortcutInfoCompat;
import androidx.core.content.pm.ShortcutManagerCompat;
import androidx.core.graphics.drawable.IconCompat;

import app.resources.DrawableRes;
import app.resources.StringIds;
import app.util.ClockUtil;

import me.elrania.app.im.activity.SplashActivity;
import me.syvovik.app.im.log.TZLog;

/**
 * Started once from the splash screen: asks the launcher to put a shortcut to the app on the home
 * screen, records that it was done, and stops.
 */
public class ShortCutCreateService extends Service {
    public static final String TAG = "ShortCutCreateService";
    public static final String SHORTCUT_ID = "elrania_main";

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        createShortcut();
        stopSelf(startId);
        return START_NOT_STICKY;
    }

    public final void createShortcut() {
        try {
            if (!ShortcutManagerCompat.isRequestPinShortcutSupported(this)) {
                TZLog.i(TAG, "launcher does not take shortcuts");
                return;
            }
            Intent launch = new Intent(this, SplashActivity.class);
            launch.setAction(Intent.ACTION_MAIN);
            ShortcutInfoCompat shortcut = new ShortcutInfoCompat.Builder(this, SHORTCUT_ID)
                    .setShortLabel(getString(StringIds.app_name))
                    .setIcon(IconCompat.createWithResource(this, DrawableRes.icon))
                    .setIntent(launch)
                    .build();
            boolean requested = ShortcutManagerCompat.requestPinShortcut(this, shortcut, null);
            TZLog.i(TAG, "shortcut requested " + requested);
            ClockUtil.getInstance().setShortcutCreated(true);
        } catch (Exception e) {
            TZLog.e(TAG, "create shortcut failed " + e.getMessage());
        }
    }
}
