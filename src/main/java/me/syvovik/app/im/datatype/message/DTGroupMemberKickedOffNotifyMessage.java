package me.syvovik.app.im.datatype.message;

public class DTGroupMemberKickedOffNotifyMessage extends DTMessage {
}
