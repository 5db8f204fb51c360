package me.syvovik.app.im.datatype;

public class DTActivationResponse extends DTRestCallBase {
}
