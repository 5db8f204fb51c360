package me.syvovik.app.im.datatype;

public class DTGetGroupServiceResponse extends DTRestCallBase {
}
