package me.syvovik.app.im.datatype;

public class SendToInviteeParam {
}
