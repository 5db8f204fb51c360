package me.syvovik.app.im.datatype.message;

public class DTGroupAckMessage extends DTMessage {
}
