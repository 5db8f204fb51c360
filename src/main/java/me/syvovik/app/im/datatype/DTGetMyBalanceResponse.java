package me.syvovik.app.im.datatype;

public class DTGetMyBalanceResponse extends DTRestCallBase {
}
