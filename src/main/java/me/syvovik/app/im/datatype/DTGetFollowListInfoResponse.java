package me.syvovik.app.im.datatype;

public class DTGetFollowListInfoResponse extends DTRestCallBase {
}
