package me.syvovik.app.im.datatype.message;

public class DtS3ImageMessage extends DTMessage {
}
