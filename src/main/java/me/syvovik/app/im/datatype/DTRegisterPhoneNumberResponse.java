package me.syvovik.app.im.datatype;

public class DTRegisterPhoneNumberResponse extends DTRestCallBase {
}
