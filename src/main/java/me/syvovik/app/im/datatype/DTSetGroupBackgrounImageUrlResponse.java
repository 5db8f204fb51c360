package me.syvovik.app.im.datatype;

public class DTSetGroupBackgrounImageUrlResponse extends DTRestCallBase {
}
