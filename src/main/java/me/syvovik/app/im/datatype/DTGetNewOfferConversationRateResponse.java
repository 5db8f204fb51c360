package me.syvovik.app.im.datatype;

/**
 * The answer to asking for the conversion rate of the new offers.
 */
public class DTGetNewOfferConversationRateResponse extends DTRestCallBase {
}
