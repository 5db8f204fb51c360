package me.syvovik.app.im.datatype.message;

public class DTGroupChangeNameMessage extends DTMessage {
}
