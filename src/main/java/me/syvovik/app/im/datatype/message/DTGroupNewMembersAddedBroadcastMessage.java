package me.syvovik.app.im.datatype.message;

public class DTGroupNewMembersAddedBroadcastMessage extends DTMessage {
}
