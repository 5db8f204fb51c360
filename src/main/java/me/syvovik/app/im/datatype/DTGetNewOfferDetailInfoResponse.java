package me.syvovik.app.im.datatype;

/**
 * The answer to asking for the detail info of the new offers.
 */
public class DTGetNewOfferDetailInfoResponse extends DTRestCallBase {
}
