package me.syvovik.app.im.datatype;

/**
 * Sent as is through the native client; callers set nothing beyond the cookie and tag.
 */
public class DTGetNewOfferConversationRateCmd extends DTRestCallBase {
}
