package me.syvovik.app.im.datatype.message;

/**
 * Acknowledges a call result to the gateway.
 */
public class DtPstnCallResultAckMessage extends DtPstnCallCommonMessage {

    private static final long serialVersionUID = 1L;
}
