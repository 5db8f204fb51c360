package me.syvovik.app.im.datatype.message;

public class DTGroupSetChatBackgroudMessage extends DTMessage {
}
