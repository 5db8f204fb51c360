package me.syvovik.app.im.datatype;

public class DTDeleteContactCmd extends DTRestCallBase {
}
