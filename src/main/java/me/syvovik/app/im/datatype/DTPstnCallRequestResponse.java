package me.syvovik.app.im.datatype;

public class DTPstnCallRequestResponse extends DTRestCallBase {
}
