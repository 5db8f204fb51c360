package me.syvovik.app.im.datatype.message;

public class DTGetGroupBaseInfoAckMessage extends DTGroupAckMessage {
}
