package me.elrania.app.im.alarm;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Build;

import androidx.core.app.NotificationCompat;

import app.resources.DrawableRes;
import app.resources.StringIds;
import app.util.BroadcastActions;
import app.util.PendingIntentFlags;

import me.elrania.app.im.activity.MainElrania;
import me.syvovik.app.im.log.TZLog;

/**
 * Receives the one-shot alarm set by OpenAppAlarmMgr 30 days after the app was last seen in the
 * background. It shows a local push inviting the user back; a tap opens MainElrania with the
 * "open_elrania_local_push" extra, which sends the user on to the check-in screen.
 */
public class OpenElraniaAlarmReceiver extends BroadcastReceiver {
	public static final String CHANNEL_ID = "open_elrania_local_push";
	public static final int NOTIFICATION_ID = 8003;

	@Override
	public void onReceive(Context context, Intent intent) {
		TZLog.i("OpenElraniaAlarmReceiver", "onReceive, action:" + intent.getAction());
		if (!BroadcastActions.OPEN_APP_ALARM_ACTION.equals(intent.getAction())) {
			return;
		}

		Intent mainIntent = new Intent(context, MainElrania.class);
		mainIntent.putExtra("open_elrania_local_push", true);
		mainIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_SINGLE_TOP);
		PendingIntent contentIntent = PendingIntent.getActivity(context, NOTIFICATION_ID, mainIntent,
				PendingIntentFlags.getImmutableFlag());

		NotificationManager manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
		if (manager == null) {
			return;
		}
		String title = context.getString(StringIds.app_name);
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
			manager.createNotificationChannel(new NotificationChannel(CHANNEL_ID, title,
					NotificationManager.IMPORTANCE_DEFAULT));
		}
		NotificationCompat.Builder builder = new NotificationCompat.Builder(context, CHANNEL_ID)
				.setSmallIcon(DrawableRes.icon35)
				.setContentTitle(title)
				.setContentText(context.getString(StringIds.local_push_open_elrania_free_credit))
				.setContentIntent(contentIntent)
				.setAutoCancel(true)
				.setWhen(System.currentTimeMillis());
		manager.notify(NOTIFICATION_ID, builder.build());
	}
}
