/*
 * Holds notification preferences in one lazily created instance: plain boolean, int, long and
 * string fields with setters and getters, plus per-category CustomNotificationItem records. The
 * constructor builds each record with default flags and a system ringtone from
 * MoreNotificationRingtoneMgr, so that manager must be usable when getInstance is first called.
 * getItemByType and getSoundUri map numeric types to six of these records. Changing ringOnSwitch
 * or groupSoundEnabled also notifies BalanceManager.
 */
package app.core;

import android.net.Uri;

import java.io.File;

import im.core.app.shared.manager.BalanceManager;
import me.elrania.app.im.manager.DTApplication;
import me.elrania.app.im.notification.AudioResourceForNotification;
import me.elrania.app.im.notification.CustomNotificationItem;
import me.elrania.app.im.notification.MoreNotificationRingtoneMgr;
import app.settings.AppConstants;

/**
 * 通知设置
 */
public class NotificationSettings {
    /**
     * Private holder: INSTANCE is built once, on the first getInstance call, by class
     * initialisation.
     */
    private static final class SettingsHolder {
        private static final NotificationSettings INSTANCE = new NotificationSettings();
        private static NotificationSettings getInstance() {return INSTANCE;}
    }

    public static final NotificationSettings getInstance() {
        return SettingsHolder.getInstance();
    }

    private boolean soundEnabled;                   //声音提示是否开启
    private boolean ringOnSwitch;                   //不在这个界面的消息是否提示
    private boolean groupSoundEnabled;              //群组声音是否启用
    private boolean groupVibrate;                   //群组振动
    private boolean groupNotify;                    //群组通知
    private boolean notifyPreview;                  //通知是否提示
    private boolean onlineNotify;                   //用户上线是否通知
    private boolean offlineNotify;                  //用户下线是否通知
    /**
     * Like every other flag here, starts false until a setter runs; ledMode and lastNotifyTime
     * start at 0.
     */
    private boolean badgeEnabled = false;           //图标显示
    private boolean vibrateEnabled;                 //震动提示启用
    private boolean silentMode;                     //是否静音
    private boolean showContent;                    //是否显示详细
    private int ledMode = 0;                        //whether led is on
    private long lastNotifyTime = 0;                //last time of the notification
    /**
     * Only set and returned; nothing else in this class reads it.
     */
    private String soundPath;
    /** 手机自带的系统铃声*/
    String ringtoneName;
    /** 系统铃声*/
    String ringtoneUri;

    /**
     * Package-private; the group, custom and contact records are reached through getters, the
     * other six through getItemByType or getSoundUri.
     */
    CustomNotificationItem groupItem;
    CustomNotificationItem customItem;
    CustomNotificationItem contactItem;
    CustomNotificationItem messageItem;
    CustomNotificationItem groupMessageItem;
    CustomNotificationItem customMessageItem;
    CustomNotificationItem alertItem;
    CustomNotificationItem alarmItem;
    CustomNotificationItem reminderItem;

    /**
     * Flags are ints used as 0 or 1. Contact and message records share one default pattern, group
     * and group message another, custom and custom message a third. Alert, alarm and reminder set
     * only isGroup, isInit and the ringtone, so their other flags keep CustomNotificationItem's
     * defaults. The number passed to getSystemRingtone picks each record's default ringtone.
     */
    private NotificationSettings() {
        contactItem = new CustomNotificationItem();
        contactItem.isCustomNoticationEnable = 0;
        contactItem.isOfflineNotifyEnable = 1;
        contactItem.isOfflineNotifySoundEnable = 1;
        contactItem.isOnlineNotifySoundEnable = 1;
        contactItem.isGroup = 0;
        contactItem.isInit = 1;
        contactItem.audioResourceForNotification = MoreNotificationRingtoneMgr.getInstance().getSystemRingtone(15);

        groupItem = new CustomNotificationItem();
        groupItem.isCustomNoticationEnable = 0;
        groupItem.isOfflineNotifyEnable = 1;
        groupItem.isOfflineNotifySoundEnable = 0;
        groupItem.isOnlineNotifySoundEnable = 0;
        groupItem.isGroup = 1;
        groupItem.isInit = 1;
        groupItem.audioResourceForNotification = MoreNotificationRingtoneMgr.getInstance().getSystemRingtone(15);

        customItem = new CustomNotificationItem();
        customItem.isCustomNoticationEnable = 1;
        customItem.isOfflineNotifyEnable = 0;
        customItem.isOfflineNotifySoundEnable = 0;
        customItem.isOnlineNotifySoundEnable = 0;
        customItem.isGroup = 0;
        customItem.isInit = 1;
        customItem.audioResourceForNotification = MoreNotificationRingtoneMgr.getInstance().getSystemRingtone(0);

        messageItem = new CustomNotificationItem();
        messageItem.isCustomNoticationEnable = 0;
        messageItem.isOfflineNotifyEnable = 1;
        messageItem.isOfflineNotifySoundEnable = 1;
        messageItem.isOnlineNotifySoundEnable = 1;
        messageItem.isGroup = 0;
        messageItem.isInit = 1;
        messageItem.audioResourceForNotification = MoreNotificationRingtoneMgr.getInstance().getSystemRingtone(15);

        groupMessageItem = new CustomNotificationItem();
        groupMessageItem.isCustomNoticationEnable = 0;
        groupMessageItem.isOfflineNotifyEnable = 1;
        groupMessageItem.isOfflineNotifySoundEnable = 0;
        groupMessageItem.isOnlineNotifySoundEnable = 0;
        groupMessageItem.isGroup = 1;
        groupMessageItem.isInit = 1;
        groupMessageItem.audioResourceForNotification = MoreNotificationRingtoneMgr.getInstance().getSystemRingtone(15);

        customMessageItem = new CustomNotificationItem();
        customMessageItem.isCustomNoticationEnable = 1;
        customMessageItem.isOfflineNotifyEnable = 0;
        customMessageItem.isOfflineNotifySoundEnable = 0;
        customMessageItem.isOnlineNotifySoundEnable = 0;
        customMessageItem.isGroup = 0;
        customMessageItem.isInit = 1;
        customMessageItem.audioResourceForNotification = MoreNotificationRingtoneMgr.getInstance().getSystemRingtone(0);

        alertItem = new CustomNotificationItem();
        alertItem.isGroup = 0;
        alertItem.isInit = 1;
        alertItem.audioResourceForNotification = MoreNotificationRingtoneMgr.getInstance().getSystemRingtone(1);

        alarmItem = new CustomNotificationItem();
        alarmItem.isGroup = 0;
        alarmItem.isInit = 1;
        alarmItem.audioResourceForNotification = MoreNotificationRingtoneMgr.getInstance().getSystemRingtone(3);

        reminderItem = new CustomNotificationItem();
        reminderItem.isGroup = 0;
        reminderItem.isInit = 1;
        reminderItem.audioResourceForNotification = MoreNotificationRingtoneMgr.getInstance().getSystemRingtone(7);
    }

    /**
     * @param audioResource
     */
    public void setGroupRingtone(AudioResourceForNotification audioResource) {
        // Replaces groupItem's ringtone only; groupMessageItem keeps its own.
        this.groupItem.audioResourceForNotification = audioResource;
    }

    /**
     * @param enableAction
     */
    public void setOfflineNotify(boolean enableAction) {
        this.offlineNotify = enableAction;
    }

    /**
     * @param audioResource
     */
    public void setGroupCallRingtone(AudioResourceForNotification audioResource) {
        // Writes customItem, the record getCustomItem returns, not groupItem.
        this.customItem.audioResourceForNotification = audioResource;
    }

    /**
     * @param path
     */
    public void setSoundPath(String path) {
        this.soundPath = path;
    }

    /**
     * @param isNotified
     */
    public void setNotifyPreview(boolean isNotified) {
        this.notifyPreview = isNotified;
    }

    public void setSoundEnabled(boolean enabled) {
        this.soundEnabled = enabled;
    }

    /**
     * The field is written before BalanceManager is called, so getRingOnSwitch already returns the
     * new value inside onSettingEnabled or onSettingDisabled. Example: false to true calls
     * onSettingEnabled once; true to true calls nothing.
     */
    public void setRingOnSwitch(boolean ringOnSwitch) {
        // only notify the manager when the value actually changes
        boolean needUpdate = this.ringOnSwitch != ringOnSwitch;
        this.ringOnSwitch = ringOnSwitch;
        if (needUpdate) {
            if (ringOnSwitch) {
                BalanceManager.getInstance().onSettingEnabled();
            } else {
                BalanceManager.getInstance().onSettingDisabled();
            }
        }
    }

    public void setSilentMode(boolean silent) {
        this.silentMode = silent;
    }

    /**
     * @param audioResource
     */
    public void setContactRingtone(AudioResourceForNotification audioResource) {
        this.contactItem.audioResourceForNotification = audioResource;
    }

    /**
     * @param ledMode
     */
    public void setLedMode(int ledMode) {
        this.ledMode = ledMode;
    }

    /**
     * @param time
     */
    public void setLastNotifyTime (long time) {
        this.lastNotifyTime = time;
    }

    public void setBadgeEnabled(boolean enabled) {
        this.badgeEnabled = enabled;
    }

    public void setVibrateEnabled(boolean enabled){
        this.vibrateEnabled = enabled;
    }

    public void setRingtoneName(String name) {
        this.ringtoneName = name;
    }

    public void setRingtoneUri(String uri) {
        this.ringtoneUri = uri;
    }

    public void setShowContent(boolean enabled) {
        this.showContent = enabled;
    }

    public void setOnlineNotify(boolean enableAction) {
        this.onlineNotify = enableAction;
    }

    // types 1-6: message, group message, custom message, alert, alarm, reminder
    public Uri getSoundUri(int notificationType) {
        // Builds the URI from AppConstants.resourceUriPrefix, the app's package name,
        // File.separator and the res of the record's system audio metadata. Any type outside 1 to
        // 6 leaves the record null, so the dereference below throws a NullPointerException.
        CustomNotificationItem itemToReturn = null;
        switch (notificationType) {
            case 1:
                itemToReturn = messageItem;
                break;
            case 2:
                itemToReturn = groupMessageItem;
                break;
            case 3:
                itemToReturn = customMessageItem;
                break;

            case 4:
                itemToReturn = alertItem;
                break;
            case 5:
                itemToReturn = alarmItem;
                break;
            case 6:
                itemToReturn = reminderItem;
                break;
            default:
                break;
        }


        return Uri.parse(AppConstants.resourceUriPrefix + DTApplication.getInstance().getPackageName() + File.separator
                + itemToReturn.audioResourceForNotification.mSystemAudioMetaData.res);
    }

    /**
     * @return Notificationitem
     */
    public CustomNotificationItem getGroupItem() {
        // Returns the stored record itself, so changes a caller makes to its fields are seen by
        // every later reader.
        return this.groupItem;
    }

    public CustomNotificationItem getCustomItem() {
        return this.customItem;
    }

    public String getSoundPath() {
        return this.soundPath;
    }

    /**
     * @return Notificationitem
     */
    public CustomNotificationItem getContactItem() {
        return this.contactItem;
    }

    public int getLedMode() {
        return this.ledMode;
    }

    public long getLastNotifyTime() {
        return this.lastNotifyTime;
    }

    public String getRingtoneName() {
        return this.ringtoneName;
    }

    public String getRingtoneUri() {
        return this.ringtoneUri;
    }

    /**
     * Returns null for any type outside 1 to 6.
     */
    public CustomNotificationItem getItemByType(int notificationType) {
        CustomNotificationItem itemToReturn = null;
        switch (notificationType) {
            case 1:
                itemToReturn = messageItem;
                break;
            case 2:
                itemToReturn = groupMessageItem;
                break;
            case 3:
                itemToReturn = customMessageItem;
                break;

            case 4:
                itemToReturn = alertItem;
                break;
            case 5:
                itemToReturn = alarmItem;
                break;
            case 6:
                // No break here, but the fall-through only reaches default's break, so type 6
                // still returns reminderItem.
                itemToReturn = reminderItem;
            default:
                break;
        }
        return itemToReturn;
    }

    public boolean getGroupVibrate() {
        return this.groupVibrate;
    }

    public boolean getGroupSoundEnabled() {
        return this.groupSoundEnabled;
    }

    public boolean getGroupNotify() {
        return this.groupNotify;
    }

    public boolean getOfflineNotify() {
        return this.offlineNotify;
    }


    public boolean getNotifyPreview() {
        return this.notifyPreview;
    }

    public boolean getSoundEnabled() {
        return this.soundEnabled;
    }

    public boolean getRingOnSwitch() {
        return this.ringOnSwitch;
    }

    public boolean getSilentMode() {
        return this.silentMode;
    }

    public boolean getBadgeEnabled() {
        return this.badgeEnabled;
    }

    public boolean getVibrateEnabled(){
        return this.vibrateEnabled;
    }

    public boolean isShowContent(){
        return this.showContent;
    }

    public boolean getOnlineNotify() {
        return this.onlineNotify;
    }

    /**
     * 设置群组振动
     */
    public void setGroupVibrate(boolean isAlertVibrateEnabled) {
        this.groupVibrate = isAlertVibrateEnabled;
    }

    /**
     * Same change check as setRingOnSwitch and the same two BalanceManager calls, so the manager
     * cannot tell from the call alone which of the two settings changed.
     */
    public void setGroupSoundEnabled(boolean enabled) {
        // only notify the manager when the value actually changes
        boolean needUpdate = this.groupSoundEnabled != enabled;
        this.groupSoundEnabled = enabled;
        if (needUpdate) {
            if (enabled) {
                BalanceManager.getInstance().onSettingEnabled();
            } else {
                BalanceManager.getInstance().onSettingDisabled();
            }
        }
    }

    public void setGroupNotify(boolean gpNotify) {
        this.groupNotify = gpNotify;
    }

}
