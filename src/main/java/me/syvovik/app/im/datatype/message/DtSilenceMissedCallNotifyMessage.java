package me.syvovik.app.im.datatype.message;

public class DtSilenceMissedCallNotifyMessage extends DTMessage {
}
