package me.syvovik.app.im.datatype;

public class DTGetVirtualProductListResponse extends DTRestCallBase {
}
