package me.syvovik.app.im.datatype.message;

public class DTPstnCallDurationNotifyMessage extends DTMessage {
}
