package me.syvovik.app.im.datatype.message;

public class DtSyncGroupContactInfoMessage extends DTMessage {
}
