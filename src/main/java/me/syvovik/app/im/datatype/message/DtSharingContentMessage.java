package me.syvovik.app.im.datatype.message;

public class DtSharingContentMessage extends DTMessage {
}
