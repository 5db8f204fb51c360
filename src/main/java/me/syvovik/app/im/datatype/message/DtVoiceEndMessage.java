package me.syvovik.app.im.datatype.message;

public class DtVoiceEndMessage extends DTMessage {
}
