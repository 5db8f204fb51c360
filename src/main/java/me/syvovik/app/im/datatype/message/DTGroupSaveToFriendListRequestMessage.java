package me.syvovik.app.im.datatype.message;

public class DTGroupSaveToFriendListRequestMessage extends DTMessage {
}
