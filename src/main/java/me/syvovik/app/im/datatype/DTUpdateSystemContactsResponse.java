package me.syvovik.app.im.datatype;

public class DTUpdateSystemContactsResponse extends DTRestCallBase {
}
