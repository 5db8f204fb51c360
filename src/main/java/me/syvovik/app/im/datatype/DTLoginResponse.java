package me.syvovik.app.im.datatype;

public class DTLoginResponse extends DTRestCallBase {
}
