package me.elrania.app.im.history;

/**
 * What happened with a call, as the call history stores it (by ordinal): incoming, outgoing,
 * missed, cancelled by the caller, the callee busy, declined, or forwarded to another number.
 */
public enum CallMotion {
    UNDEFINED,
    CALL_IN,
    CALL_OUT,
    CALL_MISSED,
    CALL_CANCELED,
    CALLEE_BUSY,
    CALL_DECLINED,
    CALL_FORWARD
}
