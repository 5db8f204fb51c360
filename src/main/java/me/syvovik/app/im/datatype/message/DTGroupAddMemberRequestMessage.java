package me.syvovik.app.im.datatype.message;

public class DTGroupAddMemberRequestMessage extends DTMessage {
}
