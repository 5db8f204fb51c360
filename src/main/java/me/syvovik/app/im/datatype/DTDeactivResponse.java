package me.syvovik.app.im.datatype;

public class DTDeactivResponse extends DTRestCallBase {
}
