package me.syvovik.app.im.datatype;

/**
 * The answer to sending credits as a gift.
 */
public class DTGiftSendResponse extends DTRestCallBase {
}
