package me.syvovik.app.im.datatype.message;

public class DTBlockedInboundCallMessage extends DTMessage {
}
