package me.syvovik.app.im.datatype;

public class DTGetElraniaProductListResponse extends DTRestCallBase {
}
