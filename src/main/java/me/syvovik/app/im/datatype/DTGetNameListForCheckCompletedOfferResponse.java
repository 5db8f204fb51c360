package me.syvovik.app.im.datatype;

/**
 * The answer to its request from the native client; callers read nothing beyond the error code,
 * reason, cookie and tag.
 */
public class DTGetNameListForCheckCompletedOfferResponse extends DTRestCallBase {
}
