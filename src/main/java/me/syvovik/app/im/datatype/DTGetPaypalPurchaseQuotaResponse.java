package me.syvovik.app.im.datatype;

/**
 * The answer to asking how much the user may still buy with PayPal.
 */
public class DTGetPaypalPurchaseQuotaResponse extends DTRestCallBase {
}
