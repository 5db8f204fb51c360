package me.syvovik.app.im.datatype;

public class DTActivateFacebookResponse extends DTRestCallBase {
}
