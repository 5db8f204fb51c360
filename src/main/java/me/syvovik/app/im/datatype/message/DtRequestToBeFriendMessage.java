package me.syvovik.app.im.datatype.message;

public class DtRequestToBeFriendMessage extends DTMessage {
}
