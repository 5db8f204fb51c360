package me.syvovik.app.im.datatype.message;

public class DtSmsDeliverResultMessage extends DTMessage {
}
