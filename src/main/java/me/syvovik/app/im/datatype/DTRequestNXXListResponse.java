package me.syvovik.app.im.datatype;

public class DTRequestNXXListResponse extends DTRestCallBase {
}
