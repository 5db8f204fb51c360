package me.syvovik.app.im.datatype;

public class DTAddGroupResponse extends DTRestCallBase {
}
