package me.syvovik.app.im.datatype.message;

public class DtPstnCallRingNotificationMessage extends DTMessage {
}
