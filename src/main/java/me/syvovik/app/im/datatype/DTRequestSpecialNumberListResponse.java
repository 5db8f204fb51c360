package me.syvovik.app.im.datatype;

public class DTRequestSpecialNumberListResponse extends DTRestCallBase {
}
