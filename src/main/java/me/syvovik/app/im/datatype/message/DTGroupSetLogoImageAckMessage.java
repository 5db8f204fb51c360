package me.syvovik.app.im.datatype.message;

public class DTGroupSetLogoImageAckMessage extends DTGroupAckMessage {
}
