package me.syvovik.app.im.datatype.message;

public class DtRequestGroupInfoMessage extends DTMessage {
}
