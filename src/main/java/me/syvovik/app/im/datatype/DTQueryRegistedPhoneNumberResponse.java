package me.syvovik.app.im.datatype;

public class DTQueryRegistedPhoneNumberResponse extends DTRestCallBase {
}
