package me.syvovik.app.im.datatype;

public class OfferTip {

    public static class TipAction {
    }
}
