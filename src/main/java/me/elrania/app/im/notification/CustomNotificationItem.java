package me.elrania.app.im.notification;

import java.io.Serializable;

/**
 * The notification settings of one kind of message (or of one chat): whether custom settings
 * apply, whether and how offline and online messages are announced, and the sound to play. The
 * flags are 1 (on) or 0 (off), as they are stored.
 */
public class CustomNotificationItem implements Serializable {
    private static final long serialVersionUID = 1L;

    public int isCustomNoticationEnable;
    public int isOfflineNotifyEnable;
    public int isOfflineNotifySoundEnable;
    public int isOnlineNotifySoundEnable;
    public int isGroup;
    /** 1 once the item holds its defaults or stored values. */
    public int isInit;
    public AudioResourceForNotification audioResourceForNotification = new AudioResourceForNotification();
}
