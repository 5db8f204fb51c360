package me.syvovik.app.im.datatype.message;

public class DtClientPropertyChangedNotifyMessage extends DTMessage {
}
