package me.elrania.app.im.notification;

public class AudioResourceForNotification {
}
