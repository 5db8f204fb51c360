package me.syvovik.app.im.datatype.message;

public class DTGroupSetLogoImageMessage extends DTMessage {
}
