package me.syvovik.app.im.datatype;

public class DTCheckGoogleVoiceNumberResponse extends DTRestCallBase {
}
