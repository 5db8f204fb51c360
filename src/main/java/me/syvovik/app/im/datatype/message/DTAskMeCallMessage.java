package me.syvovik.app.im.datatype.message;

public class DTAskMeCallMessage extends DTMessage {
}
