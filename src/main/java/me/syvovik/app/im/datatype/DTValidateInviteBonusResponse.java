package me.syvovik.app.im.datatype;

public class DTValidateInviteBonusResponse extends DTRestCallBase {
}
