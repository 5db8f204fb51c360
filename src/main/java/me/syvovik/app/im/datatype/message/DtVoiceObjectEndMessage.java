package me.syvovik.app.im.datatype.message;

public class DtVoiceObjectEndMessage extends DTMessage {
}
