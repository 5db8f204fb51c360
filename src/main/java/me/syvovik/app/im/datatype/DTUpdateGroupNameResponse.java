package me.syvovik.app.im.datatype;

public class DTUpdateGroupNameResponse extends DTRestCallBase {
}
