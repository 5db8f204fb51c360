package me.syvovik.app.im.datatype.message;

public class DtPstnCallEndMessage extends DTMessage {
}
