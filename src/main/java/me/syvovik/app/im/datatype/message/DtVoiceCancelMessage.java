package me.syvovik.app.im.datatype.message;

public class DtVoiceCancelMessage extends DTMessage {
}
