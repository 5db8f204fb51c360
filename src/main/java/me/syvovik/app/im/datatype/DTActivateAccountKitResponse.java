package me.syvovik.app.im.datatype;

public class DTActivateAccountKitResponse extends DTRestCallBase {
}
