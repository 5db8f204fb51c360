package me.syvovik.app.im.datatype;

public class DTDelGroupResponse extends DTRestCallBase {
}
