package me.syvovik.app.im.datatype.message;

public class DTGroupKickOffMemberMessage extends DTMessage {
}
