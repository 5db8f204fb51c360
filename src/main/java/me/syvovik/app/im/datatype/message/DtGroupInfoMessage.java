package me.syvovik.app.im.datatype.message;

public class DtGroupInfoMessage extends DTMessage {
}
