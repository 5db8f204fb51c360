package me.syvovik.app.im.datatype.message;

public class DtPstnCallCommonMessage extends DTMessage {
}
