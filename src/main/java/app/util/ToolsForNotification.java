package app.util;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Build;

import androidx.core.app.NotificationCompat;

import app.core.NotificationSettings;
import app.resources.StringIds;
import me.elrania.app.im.call.DTCall;
import me.elrania.app.im.manager.DTApplication;
import me.elrania.app.im.push.parse.ParseMetaData;
import me.elrania.app.im.datatype.GaldeRiaItemOfMine;
import me.syvovik.app.im.datatype.message.DTInboundCallForwardNotificationMessage;
import me.syvovik.app.im.datatype.message.DTMessage;
import me.syvovik.app.im.log.TZLog;

/**
 * Posts and removes the app's status bar notifications: new messages, missed calls, friend
 * requests, the ongoing call, check-in, credits, private number and secretary notices, and the
 * tips pushed by the server. Each kind has its own notification id, so a newer notice of a kind
 * replaces the older one; tapping a notice opens the app (or the screen its intent names).
 */
public class ToolsForNotification {
    private static final String TAG = "ToolsForNotification";
    private static final String CHANNEL_ID = "elrania_notifications";

    public static final int ID_MESSAGE = 1001;
    public static final int ID_MISSED_CALL = 1002;
    public static final int ID_FRIEND_REQUEST = 1003;
    public static final int ID_BEEP = 1004;
    public static final int ID_TALK = 1005;
    public static final int ID_CHECKIN = 1006;
    public static final int ID_CREDITS = 1007;
    public static final int ID_PRIVATE_NUMBER = 1008;
    public static final int ID_SECRETARY = 1009;
    public static final int ID_CONFERENCE = 1010;
    public static final int ID_CALL_RECORDING = 1011;
    public static final int ID_CALL_FORWARD = 1012;
    public static final int ID_TIPS = 1013;
    /** The ongoing call; the call service runs in the foreground with it. */
    public static final int ID_ACTIVE_CALL = 1000000;

    /** Name of the group of the message being notified, as the push handler read it. */
    public static String cachedGroupName;

    /** The notification of the ongoing call, made by ensureCallNotification. */
    public static NotificationCompat.Builder notificationBuilder;

    private static boolean noSound;

    // ---------------------------------------------------------------- plumbing

    private static NotificationManager manager(Context context) {
        return (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
    }

    private static void ensureChannel(Context context) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            NotificationManager nm = manager(context);
            if (nm != null && nm.getNotificationChannel(CHANNEL_ID) == null) {
                nm.createNotificationChannel(new NotificationChannel(CHANNEL_ID,
                        context.getString(StringIds.default_notification_channel_name), NotificationManager.IMPORTANCE_DEFAULT));
            }
        }
    }

    /**
     * From Android 8 a notice plays its channel's sound, not its own: the channel of no sound while
     * notices are silent, else the one of this sound (the first channel for the default sound).
     */
    private static String soundChannel(Context context, Uri sound) {
        String channelId = noSound ? CHANNEL_ID + "_silent" : sound == null ? CHANNEL_ID : CHANNEL_ID + "_" + sound.hashCode();
        NotificationManager nm = manager(context);
        if (nm != null && nm.getNotificationChannel(channelId) == null) {
            NotificationChannel channel = new NotificationChannel(channelId,
                    context.getString(StringIds.default_notification_channel_name), NotificationManager.IMPORTANCE_DEFAULT);
            channel.setSound(noSound ? null : sound, Notification.AUDIO_ATTRIBUTES_DEFAULT);
            nm.createNotificationChannel(channel);
        }
        return channelId;
    }

    private static Intent launchIntent(Context context) {
        Intent intent = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
        if (intent == null) {
            intent = new Intent();
            intent.setPackage(context.getPackageName());
        }
        intent.putExtra("START_ACTIVITY_FROM_NOTIFICATION", true);
        return intent;
    }

    private static PendingIntent pending(Context context, int id, Intent intent) {
        Intent target = intent != null ? intent : launchIntent(context);
        target.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        return PendingIntent.getActivity(context, id, target, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
    }

    private static NotificationCompat.Builder builder(Context context, int id, String title, String text, Intent intent) {
        ensureChannel(context);
        return new NotificationCompat.Builder(context, CHANNEL_ID)
                .setSmallIcon(context.getApplicationInfo().icon)
                .setContentTitle(title == null || title.isEmpty() ? context.getString(StringIds.app_name) : title)
                .setContentText(text)
                .setStyle(new NotificationCompat.BigTextStyle().bigText(text))
                .setAutoCancel(true)
                .setContentIntent(pending(context, id, intent));
    }

    private static void post(Context context, int id, String title, String text, Intent intent, Uri sound) {
        if (context == null) {
            context = DTApplication.getInstance();
        }
        NotificationCompat.Builder b = builder(context, id, title, text, intent);
        if (!noSound) {
            b.setSound(sound != null ? sound : RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION));
        }
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            b.setChannelId(soundChannel(context, sound));
        }
        NotificationManager nm = manager(context);
        if (nm == null) {
            return;
        }
        try {
            nm.notify(id, b.build());
        } catch (SecurityException e) {
            TZLog.w(TAG, "notification " + id + " not allowed: " + e);
        }
    }

    private static void post(Context context, int id, String text) {
        post(context, id, null, text, null, null);
    }

    private static String str(int resId, Object... args) {
        return DTApplication.getInstance().getString(resId, args);
    }

    private static void cancel(int id) {
        NotificationManager nm = manager(DTApplication.getInstance());
        if (nm != null) {
            nm.cancel(id);
        }
    }

    // ---------------------------------------------------------------- settings

    /** While set, notices are posted without a sound. */
    public static void setNoSound(boolean silent) {
        noSound = silent;
    }

    /** The sound of a notice of the given kind as the notification settings choose it. */
    public static Uri getNotificationSoundUri(boolean inApp, int notificationType, String conversationId) {
        try {
            return NotificationSettings.getInstance().getSoundUri(notificationType);
        } catch (Exception e) {
            return RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);
        }
    }

    /** Whether messages of the user are notified at all. */
    public static boolean shouldPresentNotification(String userId) {
        return NotifySettings.getInstance().isEnabled(userId);
    }

    /** Whether messages of the group are notified at all. */
    public static boolean isGroupNotificationEnabled(String groupId) {
        return NotifySettings.getInstance().isEnabled(groupId);
    }

    /** The kind of notice (and sound) for a message type: 2 group messages, 1 everything else. */
    public static int getNotificationTypeByMessageType(int msgType) {
        return msgType >= 200 && msgType < 300 ? 2 : 1;
    }

    // ---------------------------------------------------------------- removing

    public static void cancelAllNotifications(Context context) {
        NotificationManager nm = manager(context);
        if (nm != null) {
            nm.cancelAll();
        }
    }

    public static void cancelBeepNotification() {
        cancel(ID_BEEP);
    }

    public static void cancelFriendRequestNotification() {
        cancel(ID_FRIEND_REQUEST);
    }

    public static void cancelMissedCallNotification() {
        cancel(ID_MISSED_CALL);
    }

    public static void cancelTalkNotifications() {
        cancel(ID_TALK);
    }

    /** Removes the notice of a message once it is read. */
    public static void cancelNotificationMessage(DTMessage message) {
        cancel(ID_MESSAGE);
    }

    // ---------------------------------------------------------------- messages

    public static void generateNotification(Context context, String text, DTMessage message) {
        Uri sound = getNotificationSoundUri(false, message == null ? 1 : getNotificationTypeByMessageType(message.getMsgType()), null);
        post(context, ID_MESSAGE, cachedGroupName, text, null, sound);
    }

    public static void onReceiveRemoteNotification(Context context, int notificationType, String name, DTMessage message) {
        post(context, ID_MESSAGE, name, message == null ? "" : String.valueOf(message.getContent()), null,
                getNotificationSoundUri(false, notificationType, null));
    }

    public static void showLocalNotification(Context context, String name, DTMessage message) {
        post(context, ID_MESSAGE, name, message == null ? "" : String.valueOf(message.getContent()), null,
                getNotificationSoundUri(true, 1, null));
    }

    public static void createNotification(Context context, Uri sound, String text, Intent intent) {
        post(context, ID_FRIEND_REQUEST, null, text, intent, sound);
    }

    public static void showNotification(Context context, int notificationType, String title, DTMessage message) {
        post(context, ID_SECRETARY, title, message == null ? "" : String.valueOf(message.getContent()), null,
                getNotificationSoundUri(false, notificationType, null));
    }

    public static void showUnreadMessageReminder(Context context, String user) {
        post(context, ID_MESSAGE, str(StringIds.messages_chat_unread_hint), user, null, null);
    }

    public static void showFriendRequestNotification(Context context, String displayName, DTMessage message) {
        post(context, ID_FRIEND_REQUEST, str(StringIds.friend_request_received_title), displayName, null, null);
    }

    // ---------------------------------------------------------------- calls

    public static void showMissedCallNotification(DTMessage message) {
        post(DTApplication.getInstance(), ID_MISSED_CALL, message == null ? "" : message.getSenderId());
    }

    public static void showCallForwardNotification(DTInboundCallForwardNotificationMessage message) {
        post(DTApplication.getInstance(), ID_CALL_FORWARD, str(StringIds.call_forward_notification));
    }

    /** Makes the notice of the ongoing call, which the call service shows while it runs. */
    public static void ensureCallNotification(Context context, DTCall call) {
        notificationBuilder = builder(context, ID_ACTIVE_CALL, null, str(StringIds.app_name), null)
                .setOngoing(true)
                .setAutoCancel(false);
    }

    /** With a call, keeps its notice up; without one (the call ended), removes it. */
    public static void updateActiveCallNotification(Context context, DTCall call) {
        if (call == null) {
            notificationBuilder = null;
            NotificationManager nm = manager(context);
            if (nm != null) {
                nm.cancel(ID_ACTIVE_CALL);
            }
        } else {
            ensureCallNotification(context, call);
            NotificationManager nm = manager(context);
            if (nm != null) {
                nm.notify(ID_ACTIVE_CALL, notificationBuilder.build());
            }
        }
    }

    public static void showCallRecordingsPush(Context context, int notificationType, int result) {
        post(context, ID_CALL_RECORDING, str(result == 0 ? StringIds.call_recording_renewal_success_notification
                : StringIds.call_recording_renewal_failed_notification));
    }

    public static void showCallRecordingWillExpire() {
        post(DTApplication.getInstance(), ID_CALL_RECORDING, str(StringIds.call_recordings_expire_notify));
    }

    public static void showConferenceCallNotification(Context context, String[] args, int notificationType) {
        post(context, ID_CONFERENCE, str(StringIds.conference_call_notify, (Object[]) args));
    }

    public static void showConferenceReadNotification(Context context, String displayName, String phoneNumber, String smsList) {
        post(context, ID_CONFERENCE, str(StringIds.conference_notify_has_read, displayName == null ? phoneNumber : displayName));
    }

    public static void showConferenceSecretaryNotification(Context context, String contactKey, String phoneOrEmail, int callType) {
        post(context, ID_CONFERENCE, str(StringIds.conference_call_notify, phoneOrEmail));
    }

    // ---------------------------------------------------------------- credits, check-in, numbers

    public static void showLowBalanceCallPush() {
        post(DTApplication.getInstance(), ID_CREDITS, str(StringIds.local_push_low_balance_receive_call));
    }

    public static void showLowBalanceSmsPush() {
        post(DTApplication.getInstance(), ID_CREDITS, str(StringIds.local_push_low_balance_receive_sms));
    }

    public static void showCreditExpiredPush(Context context, ParseMetaData metaData, int notificationType) {
        post(context, ID_CREDITS, str(StringIds.credits_expire_remind));
    }

    public static void showNewCreditsArrivedPush(Context context, ParseMetaData metaData, int notificationType) {
        post(context, ID_CREDITS, str(StringIds.inte_topup_invite_reward_credits));
    }

    public static void showSendLovePush(Context context, ParseMetaData metaData, int notificationType) {
        post(context, ID_TIPS, str(StringIds.dialog_send_love_title), str(StringIds.dialog_send_love_content), null, null);
    }

    public static void generatePushNotificationForAdCreditArrival(Context context, String credits, int adType) {
        post(context, ID_CREDITS, str(StringIds.inte_topup_invite_reward_credits) + " " + credits);
    }

    public static void showCheckinReminder() {
        post(DTApplication.getInstance(), ID_CHECKIN, str(StringIds.checkin_notification_remind_text));
    }

    public static void showCheckinLevelUpgrade(Context context) {
        post(context, ID_CHECKIN, str(StringIds.checkin_level_upgrade_pushmessage));
    }

    public static void showCheckinLevelLost(Context context) {
        post(context, ID_CHECKIN, str(StringIds.checkin_level_lost_pushmessage));
    }

    public static void showDeductedCreditsKeepFreePhone(Context context, int notificationType, String reason, String number) {
        post(context, ID_PRIVATE_NUMBER, reason);
    }

    public static void generateLocalPushForPrivateNumWillExpire(String number) {
        post(DTApplication.getInstance(), ID_PRIVATE_NUMBER, str(StringIds.common_private_phone_will_renew_notify, number));
    }

    public static void generateLocalPushForPrivateNumWillExpireDays(String number, int days) {
        post(DTApplication.getInstance(), ID_PRIVATE_NUMBER, str(StringIds.common_private_phone_will_renew_notify, number, days));
    }

    public static void showUnbindPrivateNumSuccess(String number) {
        post(DTApplication.getInstance(), ID_PRIVATE_NUMBER, number);
    }

    public static void showUnbindPrivateNumSuccessAfter24Hour(String number) {
        post(DTApplication.getInstance(), ID_PRIVATE_NUMBER, number);
    }

    public static void createGoogleVoiceNotification(Context context, int notificationType, String text, String declare) {
        post(context, ID_PRIVATE_NUMBER, null, declare == null ? text : text + "\n" + declare, null, null);
    }

    // ---------------------------------------------------------------- secretary and tips

    public static void showSecretaryConversation(DTMessage message) {
        post(DTApplication.getInstance(), ID_SECRETARY, message == null ? "" : String.valueOf(message.getContent()));
    }

    public static void showSecretaryDeductedCredits(DTMessage message) {
        showSecretaryConversation(message);
    }

    public static void showVoicemailPush(GaldeRiaItemOfMine number) {
        post(DTApplication.getInstance(), ID_SECRETARY, number == null ? "" : number.getPhoneNumber());
    }

    public static void showSecretaryBlockSecondInboundCall(GaldeRiaItemOfMine number, String callerPhone) {
        post(DTApplication.getInstance(), ID_SECRETARY, callerPhone);
    }

    public static void showSecretaryHtmlNotification(Context context, int notificationType, String content) {
        post(context, ID_SECRETARY, android.text.Html.fromHtml(content == null ? "" : content).toString());
    }

    public static void showTipsPush(Context context, String content, String title, int notificationType) {
        post(context, ID_TIPS, title, content, null, null);
    }

    public static void showNormalTipsPush(Context context, String content) {
        post(context, ID_TIPS, content);
    }

    public static void showDisplayNameTipsPush(Context context, String tips, String user, int notificationType) {
        post(context, ID_TIPS, user, tips, null, null);
    }
}
