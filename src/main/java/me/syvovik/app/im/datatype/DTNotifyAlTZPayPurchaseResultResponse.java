package me.syvovik.app.im.datatype;

/**
 * The answer to reporting the result of a purchase paid with the payment service.
 */
public class DTNotifyAlTZPayPurchaseResultResponse extends DTRestCallBase {
}
