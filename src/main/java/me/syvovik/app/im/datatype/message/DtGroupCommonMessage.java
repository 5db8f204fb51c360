package me.syvovik.app.im.datatype.message;

public class DtGroupCommonMessage extends DTMessage {
}
