package me.syvovik.app.im.datatype;

public class DTResignCallRecordingURLResponse extends DTRestCallBase {
}
