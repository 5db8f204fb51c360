package me.syvovik.app.im.datatype.message;

public class DTGroupMemberActivatedNotifyMessage extends DTMessage {
}
