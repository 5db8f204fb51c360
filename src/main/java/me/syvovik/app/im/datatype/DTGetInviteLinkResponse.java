package me.syvovik.app.im.datatype;

public class DTGetInviteLinkResponse extends DTRestCallBase {
}
