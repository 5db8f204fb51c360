package me.syvovik.app.im.datatype;

public class DTOrderVoicemailResponse extends DTRestCallBase {
}
