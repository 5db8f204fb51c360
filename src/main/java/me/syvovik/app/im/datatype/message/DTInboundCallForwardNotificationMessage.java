package me.syvovik.app.im.datatype.message;

public class DTInboundCallForwardNotificationMessage extends DTMessage {
}
