package me.syvovik.app.im.datatype;

public class DTReplaceRegisterPrimaryPhoneNumberResponse extends DTRestCallBase {
}
