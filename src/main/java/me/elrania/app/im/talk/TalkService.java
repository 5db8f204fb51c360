/*
 * Keeps a walkie-talkie session running as a foreground service. Callers send an Intent whose
 * action equals startForegroundAction or stopForegroundAction. onStartCommand matches the action
 * and either posts the ongoing notification through startForeground or removes it and stops the
 * service. Binding is refused, so intents are the only way in. The notification always uses id
 * 1001, so a second start replaces the existing notification rather than adding one.
 */
package me.elrania.app.im.talk;

import android.app.Notification;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Build;
import android.os.IBinder;

import androidx.annotation.Nullable;
import androidx.core.app.NotificationCompat;

import app.util.PendingIntentFlags;
import app.resources.DrawableRes;

import me.elrania.app.im.activity.TalkMainActivity;
import me.elrania.app.im.manager.DTApplication;
import me.syvovik.app.im.log.TZLog;

public class TalkService extends Service {

    /**
     * Both action strings are built from the package name when the class is initialised, so
     * DTApplication.getInstance() must already return the application by then. Matching is by
     * exact string equality, so senders must use these constants.
     */
    public static final String startForegroundAction = DTApplication.getInstance().getPackageName() + ".Talk.StartForegroupnd";
    public static final String stopForegroundAction = DTApplication.getInstance().getPackageName() + ".Talk.StopForegroupnd";

    public final void showForegroundNotification() {
        Notification serviceStartNotification = null;
        // Tapping the notification opens TalkMainActivity. FLAG_ACTIVITY_NEW_TASK is needed
        // because the launch comes from a service, not from an activity's task.
        Intent intent = new Intent(this, TalkMainActivity.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        PendingIntent pendingIntent = PendingIntent.getActivity(this, 0, intent, PendingIntentFlags.getImmutableFlag());
        try {
            // Only this branch sets a large icon, decoded from DrawableRes.icon. The
            // NotificationCompat branch below has none.
            if (Build.VERSION.SDK_INT >= 11) {
                Bitmap largeIcon = BitmapFactory.decodeResource(getResources(), DrawableRes.icon);
                serviceStartNotification = new Notification.Builder(this)
                        .setSmallIcon(DrawableRes.icon35)
                        .setContentText("In Walkie Talkie")
                        .setWhen(System.currentTimeMillis())
                        .setContentIntent(pendingIntent)
                        .setLargeIcon(largeIcon).build();
            } else {
                NotificationCompat.Builder mBuilder = new NotificationCompat.Builder(this)
                        .setSmallIcon(DrawableRes.icon35)
                        .setContentText("In Walkie Talkie")
                        .setWhen(System.currentTimeMillis())
                        .setContentIntent(pendingIntent);
                serviceStartNotification = mBuilder.build();
            }
        } catch (Throwable t) {
            // Any Throwable from decoding or building falls back to the plain constructor, which
            // carries only the icon, ticker text, time and tap intent.
            TZLog.d("TalkService", "build Notification exception, use old construction function");
            serviceStartNotification = new Notification(DrawableRes.icon35, "In Walkie Talkie", System.currentTimeMillis());
            serviceStartNotification.contentIntent = pendingIntent;
        }
        startForeground(1001, serviceStartNotification);
    }

    public final void stopForegroundService() {
        // Passing true removes the notification before stopSelf ends the service.
        stopForeground(true);
        stopSelf();
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // With START_STICKY the system may recreate the service and pass a null intent. That case
        // and unknown actions do nothing.
        if (intent != null) {
            if (startForegroundAction.equals(intent.getAction())) {
                TZLog.i("TalkService","talk service start");
                showForegroundNotification();
            } else if (stopForegroundAction.equals(intent.getAction())){
                TZLog.i("TalkService","talk service stop");
                stopForegroundService();
            }
        }
        return START_STICKY;
    }

    @Nullable
    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
