package me.syvovik.app.im.datatype;

/**
 * The answer to asking for the offer name list.
 */
public class DTGetOfferNameListResponse extends DTRestCallBase {
}
