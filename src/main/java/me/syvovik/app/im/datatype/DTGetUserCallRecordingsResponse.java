package me.syvovik.app.im.datatype;

public class DTGetUserCallRecordingsResponse extends DTRestCallBase {
}
