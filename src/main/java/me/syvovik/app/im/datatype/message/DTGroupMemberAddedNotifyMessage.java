package me.syvovik.app.im.datatype.message;

public class DTGroupMemberAddedNotifyMessage extends DTMessage {
}
