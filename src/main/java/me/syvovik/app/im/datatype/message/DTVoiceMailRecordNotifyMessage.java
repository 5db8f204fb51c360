package me.syvovik.app.im.datatype.message;

public class DTVoiceMailRecordNotifyMessage extends DTMessage {
}
