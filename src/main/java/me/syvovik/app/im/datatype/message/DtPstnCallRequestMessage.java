package me.syvovik.app.im.datatype.message;

public class DtPstnCallRequestMessage extends DTMessage {
}
