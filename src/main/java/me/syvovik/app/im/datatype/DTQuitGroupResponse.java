package me.syvovik.app.im.datatype;

public class DTQuitGroupResponse extends DTRestCallBase {
}
