package me.syvovik.app.im.datatype.message;

public class DTVoiceMailPickupCallMessage extends DTMessage {
}
