package me.syvovik.app.im.datatype;

public class DTLoginCmd extends DTRestCallBase {
}
