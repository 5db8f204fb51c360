package me.syvovik.app.im.datatype;

public class DTGetOWTipConfigResponse extends DTRestCallBase {
}
