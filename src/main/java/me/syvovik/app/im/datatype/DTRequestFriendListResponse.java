package me.syvovik.app.im.datatype;

public class DTRequestFriendListResponse extends DTRestCallBase {
}
