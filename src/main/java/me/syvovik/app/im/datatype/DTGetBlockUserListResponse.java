package me.syvovik.app.im.datatype;

public class DTGetBlockUserListResponse extends DTRestCallBase {
}
