package me.syvovik.app.im.datatype;

public class DTQueryHasPurchasedCreditsResponse extends DTRestCallBase {
}
