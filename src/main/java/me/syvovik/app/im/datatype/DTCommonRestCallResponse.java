package me.syvovik.app.im.datatype;

public class DTCommonRestCallResponse extends DTRestCallBase {
}
