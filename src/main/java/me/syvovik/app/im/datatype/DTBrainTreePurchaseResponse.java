package me.syvovik.app.im.datatype;

public class DTBrainTreePurchaseResponse extends DTRestCallBase {
}
