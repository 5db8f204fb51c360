package me.syvovik.app.im.datatype;

public class DTRegisterResponse extends DTRestCallBase {
}
