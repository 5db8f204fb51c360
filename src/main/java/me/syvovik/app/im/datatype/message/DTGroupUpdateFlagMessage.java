package me.syvovik.app.im.datatype.message;

public class DTGroupUpdateFlagMessage extends DTMessage {
}
