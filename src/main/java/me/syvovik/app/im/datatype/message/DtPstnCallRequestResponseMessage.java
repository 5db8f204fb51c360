package me.syvovik.app.im.datatype.message;

public class DtPstnCallRequestResponseMessage extends DTMessage {
}
