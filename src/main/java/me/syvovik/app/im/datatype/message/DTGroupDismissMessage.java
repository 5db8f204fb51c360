package me.syvovik.app.im.datatype.message;

public class DTGroupDismissMessage extends DTMessage {
}
