package me.syvovik.app.im.datatype;

public class DTQueryRtcServerListResponse extends DTRestCallBase {
}
