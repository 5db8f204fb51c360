package me.syvovik.app.im.datatype.message;

public class DTPostCallRecordEndNotifyMessage extends DTMessage {
}
