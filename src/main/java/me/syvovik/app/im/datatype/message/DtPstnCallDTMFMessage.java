package me.syvovik.app.im.datatype.message;

public class DtPstnCallDTMFMessage extends DTMessage {
}
