package me.syvovik.app.im.datatype;

public class DTQueryPSTNCallRecordResponse extends DTRestCallBase {
}
