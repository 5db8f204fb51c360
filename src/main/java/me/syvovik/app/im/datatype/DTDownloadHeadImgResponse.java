package me.syvovik.app.im.datatype;

public class DTDownloadHeadImgResponse extends DTRestCallBase {
}
