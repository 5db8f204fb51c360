package me.syvovik.app.im.datatype.message;

public class DtSmsToAppMessage extends DTMessage {
}
