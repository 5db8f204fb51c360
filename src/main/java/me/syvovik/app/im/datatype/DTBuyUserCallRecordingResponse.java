package me.syvovik.app.im.datatype;

public class DTBuyUserCallRecordingResponse extends DTRestCallBase {
}
