package me.syvovik.app.im.datatype;

public class GetInviteLinkResponse extends DTRestCallBase {
}
