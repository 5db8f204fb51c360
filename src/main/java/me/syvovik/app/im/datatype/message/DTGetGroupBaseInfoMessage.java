package me.syvovik.app.im.datatype.message;

public class DTGetGroupBaseInfoMessage extends DTMessage {
}
