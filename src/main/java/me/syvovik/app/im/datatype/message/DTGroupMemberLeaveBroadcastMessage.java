package me.syvovik.app.im.datatype.message;

public class DTGroupMemberLeaveBroadcastMessage extends DTMessage {
}
