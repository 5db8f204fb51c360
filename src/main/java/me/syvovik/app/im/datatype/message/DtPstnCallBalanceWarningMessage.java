package me.syvovik.app.im.datatype.message;

public class DtPstnCallBalanceWarningMessage extends DTMessage {
}
