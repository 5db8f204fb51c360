package me.syvovik.app.im.datatype;

public class DTGetDeviceConfigResponse extends DTRestCallBase {
}
