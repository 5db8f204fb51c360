package me.syvovik.app.im.datatype;

public class DTGetPurchaseQuotaCmd extends DTRestCallBase {
}
