package me.syvovik.app.im.datatype;

public class DTGetPurchaseQuotaResponse extends DTRestCallBase {
}
