package me.syvovik.app.im.datatype.message;

public class DTGroupMemberComebackBroadcastMessage extends DTMessage {
}
