package me.syvovik.app.im.datatype.message;

public class DtVoiceObjectMessage extends DTMessage {
}
