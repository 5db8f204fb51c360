package me.syvovik.app.im.datatype;

/**
 * The answer to asking for the offer names to check completed offers with.
 */
public class DTGetNameListForCheckCompletedOfferResponse extends DTRestCallBase {
}
