package me.syvovik.app.im.datatype;

public class DTDownloadProfileResponse extends DTRestCallBase {
}
