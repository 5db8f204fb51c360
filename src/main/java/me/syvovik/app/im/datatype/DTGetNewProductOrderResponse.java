package me.syvovik.app.im.datatype;

/**
 * The answer to asking for a new product order.
 */
public class DTGetNewProductOrderResponse extends DTRestCallBase {
}
