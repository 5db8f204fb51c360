package me.syvovik.app.im.datatype;

public class DTRequestPrivateNumberResponse extends DTRestCallBase {
}
