package me.syvovik.app.im.datatype;

public class DTSystemContactElemementResponse extends DTRestCallBase {
}
