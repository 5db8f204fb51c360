package me.syvovik.app.im.datatype.message;

public class DTGroupCreateRequestMessage extends DTMessage {
}
