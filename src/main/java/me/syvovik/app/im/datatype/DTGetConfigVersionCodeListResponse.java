package me.syvovik.app.im.datatype;

public class DTGetConfigVersionCodeListResponse extends DTRestCallBase {
}
