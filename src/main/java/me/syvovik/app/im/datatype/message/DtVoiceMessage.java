package me.syvovik.app.im.datatype.message;

public class DtVoiceMessage extends DTMessage {
}
