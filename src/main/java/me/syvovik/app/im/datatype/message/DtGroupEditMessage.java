package me.syvovik.app.im.datatype.message;

public class DtGroupEditMessage extends DTMessage {
}
