package me.syvovik.app.im.datatype;

public class DTDownloadGroupResponse extends DTRestCallBase {
}
