package me.elrania.app.im.datatype;

import me.syvovik.app.im.datatype.SendToInviteeParam;

import me.syvovik.app.im.datatype.DTRestCallBase;

public class DTSendToInviteeCmd extends DTRestCallBase {
    public SendToInviteeParam param;
}
