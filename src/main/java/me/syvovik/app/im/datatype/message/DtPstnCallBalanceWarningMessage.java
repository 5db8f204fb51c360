package me.syvovik.app.im.datatype.message;

/**
 * The gateway warns that the balance will soon run out during the call.
 */
public class DtPstnCallBalanceWarningMessage extends DtPstnCallCommonMessage {

    private static final long serialVersionUID = 1L;
}
