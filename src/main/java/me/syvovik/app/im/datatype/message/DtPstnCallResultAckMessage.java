package me.syvovik.app.im.datatype.message;

public class DtPstnCallResultAckMessage extends DTMessage {
}
