package me.syvovik.app.im.datatype;

public class DTRequestDialInNumberResponse extends DTRestCallBase {
}
