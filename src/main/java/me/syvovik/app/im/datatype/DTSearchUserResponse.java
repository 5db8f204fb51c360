package me.syvovik.app.im.datatype;

public class DTSearchUserResponse extends DTRestCallBase {
}
