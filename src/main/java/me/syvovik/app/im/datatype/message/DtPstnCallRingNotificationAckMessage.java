package me.syvovik.app.im.datatype.message;

/**
 * Acknowledges a ring notification to the gateway.
 */
public class DtPstnCallRingNotificationAckMessage extends DtPstnCallCommonMessage {

    private static final long serialVersionUID = 1L;
}
