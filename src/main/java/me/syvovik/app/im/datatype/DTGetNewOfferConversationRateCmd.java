package me.syvovik.app.im.datatype;

/**
 * Asks for the conversion rate of the new offers; sent as is through the native client.
 */
public class DTGetNewOfferConversationRateCmd extends DTRestCallBase {
}
