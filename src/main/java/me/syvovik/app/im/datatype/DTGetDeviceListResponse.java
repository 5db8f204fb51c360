package me.syvovik.app.im.datatype;

public class DTGetDeviceListResponse extends DTRestCallBase {
}
