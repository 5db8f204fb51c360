package me.syvovik.app.im.datatype;

public class DTUpdateGroupUsersResponse extends DTRestCallBase {
}
