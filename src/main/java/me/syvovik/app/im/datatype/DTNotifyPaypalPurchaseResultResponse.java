package me.syvovik.app.im.datatype;

public class DTNotifyPaypalPurchaseResultResponse extends DTRestCallBase {
}
