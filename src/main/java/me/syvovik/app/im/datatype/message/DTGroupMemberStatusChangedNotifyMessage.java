package me.syvovik.app.im.datatype.message;

public class DTGroupMemberStatusChangedNotifyMessage extends DTMessage {
}
