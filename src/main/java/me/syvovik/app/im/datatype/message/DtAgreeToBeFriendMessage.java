package me.syvovik.app.im.datatype.message;

public class DtAgreeToBeFriendMessage extends DTMessage {
}
