package me.syvovik.app.im.datatype;

/**
 * The answer to querying an order of the payment service.
 */
public class DTQueryAlTZPayOrderResponse extends DTRestCallBase {
}
