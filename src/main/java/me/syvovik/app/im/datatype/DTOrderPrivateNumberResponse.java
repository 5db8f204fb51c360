package me.syvovik.app.im.datatype;

public class DTOrderPrivateNumberResponse extends DTRestCallBase {
}
