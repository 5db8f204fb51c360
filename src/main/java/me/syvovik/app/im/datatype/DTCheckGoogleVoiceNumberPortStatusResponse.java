package me.syvovik.app.im.datatype;

public class DTCheckGoogleVoiceNumberPortStatusResponse extends DTRestCallBase {
}
