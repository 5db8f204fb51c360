package me.syvovik.app.im.datatype;

public class DTRequestFriendsPresenceResponse extends DTRestCallBase {
}
