package me.syvovik.app.im.datatype.message;

public class DtPstnCallResultMessage extends DTMessage {
}
